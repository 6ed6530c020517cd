/*
 * Shows the selected student's profile loaded from the listbystudent endpoint: name, father-name,
 * mobile, email and address fields, add-on user count, emergency number and photo. onCreate binds
 * views and applies role-based greying, then creates helpers, listeners and the toolbar.
 * loadProfile runs from onResume, so the data refreshes each time the screen returns. Results
 * arrive through ResponseListener: onSuccess maps the JSON onto ProfileResponse and fills the
 * views through bindProfile, while onError reports the failure. Both the grey-out and the
 * navigation guard in onClick test the selected student's user role from SessionManager.
 */
package com.soldebex.app.view.drawer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.model.ProfileDetail;
import com.soldebex.app.model.ProfileResponse;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.utils.ToolbarHelper;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.view.settings.EmergencyContactList;
import com.soldebex.app.view.settings.UserList;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class StudentProfile extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private ToolbarHelper toolbar;

    private AppCompatImageView headerImage;
    private TextInputEditText fatherNameInput, mobileInput, emailInput, addressInput;
    private TextView studentNameText, addUserCountText, emergencyNumberText;
    private CircleImageView profileImage;

    private TextView emergencyText, addUserText;

    private ProgressDialog progressDialog;
    private RelativeLayout emergencyLayout, addOnUserLayout;

    /**
     * Null until initHelpers runs; loadProfile and onError check for that.
     */
    private ConnectionHelper connectionHelper = null;

    /**
     * The name and photo come from the selected student in SessionManager, not from profileData;
     * the remaining fields come from the response.
     */
    private void bindProfile(ProfileDetail profileData){
        studentNameText.setText(SessionManager.instance.getSelectedStudent().getName());
        fatherNameInput.setText(profileData.getFatherName());
        mobileInput.setText(profileData.getMobile());
        emailInput.setText(profileData.getEmail());
        addressInput.setText(profileData.getAddress());
        addUserCountText.setText(profileData.getAddOnUserCount());
        emergencyNumberText.setText(profileData.getEmergencyNumber());

        // Picasso loads the image asynchronously and sets it on profileImage once it arrives.
        Picasso.get().load(SessionManager.instance.getSelectedStudent().getImageUrl()).into(profileImage);

    }

    private void setClickListeners(){
        headerImage.setOnClickListener(this);
        emergencyLayout.setOnClickListener(this);
        addOnUserLayout.setOnClickListener(this);
    }


    private void bindViews() {
        headerImage = findViewById(R.id.iv_header);
        fatherNameInput = findViewById(R.id.et_profile_father_name);
        mobileInput = findViewById(R.id.et_profile_mobile_no);
        emailInput = findViewById(R.id.et_profile_email);
        addressInput = findViewById(R.id.et_profile_address);
        studentNameText = findViewById(R.id.tv_student_name);
        addUserCountText = findViewById(R.id.tv_add_pn_user_cunt);
        emergencyNumberText = findViewById(R.id.tv_emergency_number);
        profileImage = findViewById(R.id.profile_image);
        addOnUserLayout = findViewById(R.id.rl_add_on_user);
        emergencyLayout = findViewById(R.id.rl_emergency_contact);
        addUserText = findViewById(R.id.tv_add_pn_user_text);
        emergencyText = findViewById(R.id.tv_emergency_text);

        // With a user role set the add-on user and emergency sections are greyed out
        if(!TextUtils.isEmpty(SessionManager.instance.getSelectedStudent().getUserRole())) {
            emergencyText.setTextColor(getResources().getColor(R.color.underline));
            addUserText.setTextColor(getResources().getColor(R.color.underline));
            addUserCountText.setTextColor(getResources().getColor(R.color.underline));
            emergencyNumberText.setTextColor(getResources().getColor(R.color.underline));

            // getCompoundDrawables returns four slots (left, top, right, bottom) with null for any
            // absent icon, hence the null check. SRC_IN recolours each icon's visible pixels to
            // the underline colour.
            for(Drawable drawable : addUserText.getCompoundDrawables()) {
                if(drawable != null) {
                    drawable.setColorFilter(
                            new PorterDuffColorFilter(
                                    ContextCompat.getColor(addUserText.getContext(), R.color.underline), PorterDuff.Mode.SRC_IN));
                }
            }

            for(Drawable drawable : emergencyText.getCompoundDrawables()) {
                if(drawable != null) {
                    drawable.setColorFilter(
                            new PorterDuffColorFilter(
                                    ContextCompat.getColor(emergencyText.getContext(), R.color.underline), PorterDuff.Mode.SRC_IN));
                }
            }

        }
    }

    private void setupToolbar(){
        toolbar.setHeader(R.drawable.back, getString(R.string.my_account),
                R.color.colorPrimary, false, 0);
    }

    private void initHelpers(){
        toolbar = new ToolbarHelper(this);
        progressDialog = new ProgressDialog(this);
        connectionHelper = new ConnectionHelper(this);
    }

    private void loadProfile(){
        // The dialog is only shown once a request will be sent; offline, only the connection
        // notice appears.
        if(connectionHelper != null && connectionHelper.isConnected()){
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Fetching Student Detail. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The single key and value are paired by index: student_id is the selected student's
            // id.
            new ApiRequest(this, this).sendRequest(
                    new String[]{"student_id"},
                    new String[]{
                     SessionManager.instance.getSelectedStudent().getId()
                    },
                    Constants.BASE_URL + "listbystudent");

        }else {
            if(connectionHelper != null) connectionHelper.showNoConnection();
        }

    }

    @Override
    public void onError(VolleyError error) {
        if(progressDialog != null)
            progressDialog.dismiss();

        // NetworkError and NoConnectionError show the connection notice; every other Volley error
        // gets the generic Snackbar.
        if (connectionHelper != null && (error instanceof NetworkError || error instanceof NoConnectionError)) {
            connectionHelper.showNoConnection();
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onSuccess(Object response) {
        if(progressDialog != null) progressDialog.dismiss();
        JSONObject jsonObject = (JSONObject) response;
        if(jsonObject != null){
            ProfileResponse profileResponse = new Gson().fromJson(jsonObject.toString(), ProfileResponse.class);
            // Data is bound only when the reply parsed, carries data and reports success;
            // otherwise the server's message is shown.
            if(profileResponse != null && profileResponse.getData() != null && profileResponse.isSuccess()){
                bindProfile(profileResponse.getData());
            }else {
                Snackbar.make(findViewById(android.R.id.content), profileResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        }else {
            Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.iv_header:
                finish();
                break;
            case R.id.rl_emergency_contact:
                // Same role test as in bindViews: only an empty role opens EmergencyContactList.
                if(TextUtils.isEmpty(SessionManager.instance.getSelectedStudent().getUserRole()))
                    intent = new Intent(this, EmergencyContactList.class);
                break;
            case R.id.rl_add_on_user:
                // A non-empty role leaves intent null, so the tap on the add-on user section does
                // nothing.
                if(TextUtils.isEmpty(SessionManager.instance.getSelectedStudent().getUserRole()))
                    intent = new Intent(this, UserList.class);
                break;
        }

        if(intent != null) startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);
        // bindViews must run before setClickListeners. initHelpers must run before onResume calls
        // loadProfile, which uses the dialog and connection helper.
        bindViews();
        initHelpers();
        setClickListeners();
        setupToolbar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counts after returning from the user or
        // emergency contact lists.
        loadProfile();
    }

}
