/*
 * Shows help line text plus phone, mobile and email contacts, and lets the user call or email
 * them. onCreate binds the views, creates the Retrofit service, dialog and connection helper, and
 * attaches listeners. It then calls loadHelpLine, which fetches the contacts when connected and
 * caches a successful response in SessionManager; offline, it shows the cached copy if there is
 * one. Tapping phone or mobile places an ACTION_CALL, first asking for CALL_PHONE on API 23 and
 * later. onRequestPermissionsResult uses the request code (1 phone, 2 mobile) to rebuild the call
 * after a grant. The numbers are always read back from the displayed TextViews.
 */
package com.soldebex.app.view.drawer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.soldebex.app.R;
import com.soldebex.app.model.help.HelpLineResponse;
import com.soldebex.app.rest.api.ApiClient;
import com.soldebex.app.rest.api.ApiService;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpLine extends AppCompatActivity implements View.OnClickListener {

    private TextView phoneText, mobileText, emailText, helplineText;
    private LinearLayout emailLayout, phoneLayout, mobileLayout;
    private AppCompatImageView backButton;

    private ApiService apiService;
    private ProgressDialog progressDialog;
    /**
     * Set to the most recent ACTION_CALL intent just before it is started.
     */
    private Intent pendingIntent = null;
    /**
     * Null until initServices runs; every use checks for null first.
     */
    private ConnectionHelper connectionHelper = null;

    /**
     * Used both for a fresh response and for the cached one, and expects getData() to be non-null
     * in either case.
     */
    private void showContacts(HelpLineResponse helpLineResponse){
        helplineText.setText(helpLineResponse.getData().getHelpLineText());
        mobileText.setText(helpLineResponse.getData().getMobile());
        phoneText.setText(helpLineResponse.getData().getPhone());
        emailText.setText(helpLineResponse.getData().getEmail());
    }

    private void bindClickListeners(){
        backButton.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
    }

    private void initServices(){
        apiService = ApiClient.createService(Constants.BASE_URL);
        progressDialog = new ProgressDialog(this);
        connectionHelper = new ConnectionHelper(this);
    }

    private void bindViews(){
        helplineText = findViewById(R.id.helplinetext);
        emailText = findViewById(R.id.tv_email);
        phoneText = findViewById(R.id.tv_phone);
        mobileText = findViewById(R.id.tv_mobile);
        backButton = findViewById(R.id.iv_back);
        emailLayout = findViewById(R.id.ll_email);
        phoneLayout = findViewById(R.id.ll_phone);
        mobileLayout = findViewById(R.id.ll_mobile);
    }

    private void loadHelpLine(){

        if(connectionHelper != null && connectionHelper.isConnected()){
            // enqueue runs the request asynchronously. On Android, Retrofit delivers these
            // callbacks on the main thread, so they can update views directly.
            apiService.getHelpLine("help").enqueue(new Callback<HelpLineResponse>() {
                @Override
                public void onResponse(Call<HelpLineResponse> call, Response<HelpLineResponse> response) {
                    // Retrofit leaves body() null for non-2xx responses, so those end in the
                    // generic error message.
                    if(response != null && response.body() != null){
                        // A response with a body but a failed status shows the server's own
                        // message and leaves the cache untouched.
                        if(response.body().isSuccess()){
                            // Only successful responses are cached, so the offline fallback shows
                            // the last good data rather than an error reply.
                            SessionManager.instance.setHelpLine(response.body());
                            showContacts(response.body());
                        }else {
                            Snackbar.make(findViewById(android.R.id.content), response.body().getMessage(), Snackbar.LENGTH_SHORT).show();
                        }
                    }else {
                        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<HelpLineResponse> call, Throwable t) {
                    Log.d("HelpLine", "onFailure: ----------------------" + t.getMessage());
                    // Transport failures such as timeouts or unreachable hosts land here rather
                    // than in onResponse.
                    Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
                }
            });

        }else {
            // The no-connection notice is shown even when cached contacts can still be displayed
            // below it.
            if (connectionHelper != null) connectionHelper.showNoConnection();
            // Fall back to the contacts saved from the last successful load
            if(SessionManager.instance.getHelpLine() != null) showContacts(SessionManager.instance.getHelpLine());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_phone:

                // The runtime check applies only from API 23 (M). Below that the check is skipped
                // and the call starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Request code 1 marks the phone number, so onRequestPermissionsResult knows
                    // which number to dial after the user answers. The return stops the call from
                    // starting now.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                    return;
                }

                 // The number is taken from the TextView, so it is whatever showContacts last put
                 // there.
                 intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel: " + phoneText.getText().toString().trim()));

                pendingIntent = intent;

                startActivity(intent);

                break;

            case R.id.ll_mobile:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Request code 2 marks the mobile number; onRequestPermissionsResult treats
                    // any code other than 1 as mobile.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            2);
                    return;
                }

                 intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel: " + mobileText.getText().toString().trim()));

                pendingIntent = intent;

                startActivity(intent);
                break;

            case R.id.ll_email:

                // EXTRA_EMAIL takes a String array, so the single address is wrapped in a
                // one-element array.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailText.getText().toString().trim()});
                startActivity(emailIntent);
                break;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Android delivers empty result arrays when the permission request is interrupted, leaving
        // nothing to act on.
        if (grantResults.length == 0) {
            return;
        }

        // Only one permission is ever requested, so index 0 is the CALL_PHONE result.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Request code 1 dials the phone number, any other the mobile number
            if (requestCode == 1) {
                pendingIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel: " + phoneText.getText().toString().trim()));
            } else {
                pendingIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel: " + mobileText.getText().toString().trim()));
            }

            startActivity(pendingIntent);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

            // Reached after a denial where a rationale may still be shown. If the user picked
            // "don't ask again", shouldShowRequestPermissionRationale is false and nothing
            // happens.
            if (Manifest.permission.CALL_PHONE.equals(permissions[0])) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.request_permission).setMessage(R.string.permission_msg)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry reuses the original requestCode, so the
                                // phone-or-mobile choice carries through to the next result.
                                ActivityCompat.requestPermissions
                                        (HelpLine.this, new String[]{Manifest.permission.CALL_PHONE},
                                                requestCode);
                            }
                        }).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_line);
        bindViews();
        // initServices must run before loadHelpLine, which needs apiService and connectionHelper.
        // bindViews must precede bindClickListeners and showContacts.
        initServices();
        bindClickListeners();
        loadHelpLine();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
