/*
 * Collects a free-text comment and posts it to the addcomment endpoint. onCreate binds the views,
 * then creates the progress dialog and connection helper, then attaches the click listeners;
 * setClickListeners needs the bound views, so that order matters. A tap on the save layout runs
 * validateAndSubmit, which rejects blank text before submitComments sends the request with this
 * activity passed in as the ResponseListener. The reply comes back through onSuccess or onError,
 * and each one dismisses the progress dialog before showing a Snackbar.
 */
package com.soldebex.app.view.drawer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.model.response.StatusResponse;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;

import java.util.Date;

import org.json.JSONObject;

public class Feedback extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Source of the message. It is trimmed once for validation and again when the request values
     * are built.
     */
    TextInputEditText commentsInput;

    private AppCompatImageView backButton;
    RelativeLayout saveLayout;

    private ProgressDialog progressDialog;
    /**
     * Stays null until initHelpers runs, which is why each use below checks for null first.
     */
    private ConnectionHelper connectionHelper = null;

    private void initHelpers(){
        progressDialog = new ProgressDialog(this);
        connectionHelper = new ConnectionHelper(this);
    }

    private void setClickListeners(){
        saveLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void bindViews(){
        saveLayout = findViewById(R.id.rl_feedback_save);
        commentsInput = findViewById(R.id.et_comments);
        backButton = findViewById(R.id.iv_back);
    }

    private void validateAndSubmit(){
        // Whitespace-only input counts as empty: "   " trims to "", so the prompt Snackbar shows
        // and nothing is sent.
        if(!TextUtils.isEmpty(commentsInput.getText().toString().trim())){
            submitComments();
        }else {
            Snackbar.make(findViewById(android.R.id.content), R.string.enter_your_comments, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void submitComments(){
        // The progress dialog is only shown when a request will actually go out; offline, only the
        // no-connection message appears.
        if (connectionHelper != null && connectionHelper.isConnected()) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Saving comments. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The key and value arrays are paired by index, so both must keep six entries in the
            // same order. guardian_name and guardian_email go as empty strings, and created_date
            // is the current epoch time in milliseconds as a decimal string.
            new ApiRequest(this, this).sendRequest(
                    new String[]{"message", "guardian_mobile", "guardian_name", "guardian_email", "created_date", "enquiry_type"},
                    new String[]{commentsInput.getText().toString().trim(), SessionManager.instance.getGuardianMobile(), "", "", String.valueOf(new Date().getTime()), Constants.userType},
                    Constants.BASE_URL + "addcomment");

        } else {
            if (connectionHelper != null) connectionHelper.showNoConnection();
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // NetworkError and NoConnectionError get the connection message; any other Volley error
        // falls back to the generic Snackbar.
        if (connectionHelper != null && (error instanceof NetworkError || error instanceof NoConnectionError)) {
            connectionHelper.showNoConnection();
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(Object response) {
        if (progressDialog != null) progressDialog.dismiss();
        // The response is cast to JSONObject and re-serialised so Gson can map it onto
        // StatusResponse. The server's message is shown whatever the status.
        JSONObject jsonObject = (JSONObject) response;
        StatusResponse statusResponse = new Gson().fromJson(jsonObject.toString(), StatusResponse.class);
        Snackbar.make(findViewById(android.R.id.content), statusResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The back icon only closes the screen; the save layout goes through validation first.
        switch (v.getId()){
            case R.id.rl_feedback_save:
                validateAndSubmit();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        bindViews();
        // initHelpers must run before any click can reach submitComments, which uses
        // progressDialog and connectionHelper.
        initHelpers();
        setClickListeners();
    }
}
