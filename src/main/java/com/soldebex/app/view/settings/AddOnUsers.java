/*
 * Collects an add-on guardian's first name, last name and mobile number and checks them. It then
 * POSTs them through ApiRequest, together with the signed-in guardian's mobile and the selected
 * student's id, with this activity acting as the ResponseListener. One ProgressDialog spans each
 * request: saveUser shows it, and whichever callback arrives dismisses it. A successful save shows
 * the server's message and moves on to UserList, while any failure keeps the form open.
 */
package com.soldebex.app.view.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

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
import com.soldebex.app.utils.ToolbarHelper;

import java.util.Date;


/** Adds an add-on guardian for the selected student, then lists them in UserList. */
public class AddOnUsers extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private TextInputEditText firstNameField, lastNameField, mobileField;
    private ProgressDialog progressDialog;
    private ConnectionHelper connection;

    /**
     * Checks run in order, and only the first one that fails is reported. For example, with both
     * names filled and mobile "987654321" (nine characters), the message is enter_valid_no.
     */
    private boolean validateForm() {
        int msg;
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            msg = R.string.enter_first_name;
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            msg = R.string.enter_last_name;
        } else if (mobileField.getText().toString().length() != 10) {
            msg = R.string.enter_valid_no;
        } else {
            return true;
        }
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
        return false;
    }

    private void saveUser() {
        // With no network, nothing is sent and no dialog is shown.
        if (connection.isConnected()) {
            progressDialog.setMessage("Saving Guardian. Please wait...");
            progressDialog.show();
            // The trimmed names are joined by one space, e.g. " A " and "B" become "A B".
            String name = firstNameField.getText().toString().trim() + " " + lastNameField.getText().toString().trim();
            // Field names and values pair by index. created_date is the current time in epoch
            // milliseconds, sent as text.
            new ApiRequest(this, this)
                    .sendRequest(new String[]{"created_date", "name", "mobile", "guardian_mobile", "student_id"},
                            new String[]{String.valueOf(new Date().getTime()), name, mobileField.getText().toString().trim(),
                                    SessionManager.instance.getGuardianMobile(), SessionManager.instance.getSelectedStudent().getId()},
                            Constants.BASE_URL + "addGaurdian");
        } else {
            connection.showNoConnection();
        }
    }

    @Override
    public void onError(VolleyError error) {
        progressDialog.dismiss();
        // Volley connectivity failures get the no-connection Snackbar; timeouts, server errors and
        // parse errors get the generic message.
        if (error instanceof NetworkError || error instanceof NoConnectionError) {
            connection.showNoConnection();
            return;
        }
        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        progressDialog.dismiss();
        StatusResponse statusResponse = new Gson().fromJson(response.toString(), StatusResponse.class);
        // The server's message is shown whatever the outcome, and only success moves on.
        Snackbar.make(findViewById(android.R.id.content), statusResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
        if (statusResponse.isSuccess()) {
            // The 1500 ms delay leaves the Snackbar visible before the screen changes. finish then
            // drops this form from the back stack, so Back from UserList does not return to it.
            new Handler().postDelayed(() -> {
                startActivity(new Intent(AddOnUsers.this, UserList.class));
                finish();
            }, 1500);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_au_save:
                if (validateForm())
                    saveUser();
                break;
            case R.id.iv_header:
                finish();
                break;
            case R.id.iv_right_img:
                // Unlike a successful save, this keeps the form open beneath UserList.
                startActivity(new Intent(this, UserList.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_on_users);
        firstNameField = findViewById(R.id.et_au_first_name);
        lastNameField = findViewById(R.id.et_au_last_name);
        mobileField = findViewById(R.id.et_au_mobile_no);
        progressDialog = new ProgressDialog(this);
        connection = new ConnectionHelper(this);
        // setHeader looks up the header views, so it must run after setContentView.
        new ToolbarHelper(this).setHeader(R.drawable.back, getString(R.string.add_on_guardians_heading),
                R.color.colorPrimary, true, R.drawable.notes);
        findViewById(R.id.rl_au_save).setOnClickListener(this);
        findViewById(R.id.iv_header).setOnClickListener(this);
        findViewById(R.id.iv_right_img).setOnClickListener(this);
    }
}
