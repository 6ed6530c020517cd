/*
 * Collects a first name, last name and mobile number and submits them as a new emergency contact
 * for the selected student. A tap on save runs validateForm and, only if that passes, saveContact,
 * which posts the data to the addemergency endpoint with the activity as listener. On a successful
 * reply a snackbar shows the server message; after a short delay the contact list screen opens and
 * this form closes. The notes icon in the toolbar opens that list directly.
 */
package com.soldebex.app.view.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.model.response.StatusResponse;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.utils.ToolbarHelper;

import java.util.Date;

import org.json.JSONObject;

public class EmergencyContacts extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private ToolbarHelper toolbar;
    private RelativeLayout saveButton;
    private AppCompatImageView rightImage, headerImage;
    private TextInputEditText firstNameField, lastNameField, mobileField;
    private ProgressDialog progressDialog;
    private ConnectionHelper connection = null;

    private void bindViews() {
        firstNameField = findViewById(R.id.et_ec_first_name);
        lastNameField = findViewById(R.id.et_ec_last_name);
        mobileField = findViewById(R.id.et_ec_mobile_no);
        saveButton = findViewById(R.id.rl_ec_save);
        rightImage = findViewById(R.id.iv_right_img);
        headerImage = findViewById(R.id.iv_header);
    }

    private void setupListeners() {
        saveButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        headerImage.setOnClickListener(this);
    }

    private void createHelpers() {
        toolbar = new ToolbarHelper(this);
        progressDialog = new ProgressDialog(this);
        connection = new ConnectionHelper(this);
    }

    private void setupToolbar() {
        // Passing true with R.drawable.notes turns on the right-hand toolbar icon, which bindViews
        // finds as iv_right_img and onClick routes to the list screen.
        toolbar.setHeader(R.drawable.back, getString(R.string.emergency_contact_heading), R.color.colorPrimary,
                true, R.drawable.notes);
    }

    private void saveContact() {
        if (connection != null && connection.isConnected()) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Saving Contact. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            // The two trimmed names are joined with one space into the single name field the
            // request sends.
            String name = firstNameField.getText().toString().trim() + " " + lastNameField.getText().toString().trim();
            String mobile = mobileField.getText().toString().trim();

            // created_date is the current time in epoch milliseconds as text; each value is
            // matched to its key by position.
            new ApiRequest(this, this)
                    .sendRequest(new String[]{"created_date", "name", "mobile", "guardian_mobile", "student_id"},
                            new String[]{String.valueOf(new Date().getTime()), name, mobile, SessionManager.instance.getGuardianMobile(),
                                    SessionManager.instance.getSelectedStudent().getId()}, Constants.BASE_URL + "addemergency");
        } else {
            if (connection != null)
                connection.showNoConnection();
        }
    }


    /**
     * Checks first name, last name and mobile in that order and stops at the first problem,
     * focusing that field and showing its message, so only one message appears per tap.
     */
    private boolean validateForm() {
        int msg = 0;
        View v = null;
        if (!TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            if (!TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
                // The untrimmed mobile text must be exactly 10 characters long, so 9 or 11 digits
                // fail.
                if (mobileField.getText().toString().length() == 10) {
                    return true;
                } else {
                    mobileField.requestFocus();
                    msg = R.string.enter_valid_no;
                    v = findViewById(android.R.id.content);
                }
            } else {
                lastNameField.requestFocus();
                msg = R.string.enter_last_name;
                v = findViewById(android.R.id.content);
            }
        } else {
            firstNameField.requestFocus();
            msg = R.string.enter_first_name;
            v = findViewById(android.R.id.content);
        }
        Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // Network or no-connection errors show the connection helper's notice instead of the
        // generic snackbar.
        if (connection != null && (error instanceof NetworkError || error instanceof NoConnectionError)) {
            connection.showNoConnection();
            return;
        }
        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        if (progressDialog != null)
            progressDialog.dismiss();
        JSONObject object = (JSONObject) response;
        StatusResponse statusResponse = new Gson().fromJson(object.toString(), StatusResponse.class);
        if (statusResponse.isSuccess()) {
            Snackbar.make(findViewById(android.R.id.content), statusResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
            // The 1500 ms delay leaves the success snackbar on screen before switching; finish
            // removes the form so pressing back on the list does not return to it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startActivity(new Intent(EmergencyContacts.this, EmergencyContactList.class));
                    finish();
                }
            }, 1500);

        } else {
            // On failure the form stays open with its input, so the user can correct it and save
            // again.
            Snackbar.make(findViewById(android.R.id.content), statusResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }


    /* -------------------------------------------------------- Inherited Methods------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_ec_save:
                // saveContact is reached only with valid input, but it still checks connectivity
                // itself and only shows the offline notice when there is none.
                if (validateForm())
                    saveContact();
                break;
            case R.id.iv_header:
                finish();
                break;
            case R.id.iv_right_img:
                // Opens the list without finishing, so back returns to this form with its input.
                startActivity(new Intent(EmergencyContacts.this, EmergencyContactList.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first so bindViews can find the views; createHelpers must run before
        // setupToolbar, which uses the toolbar helper.
        setContentView(R.layout.activity_emergency_contacts);
        bindViews();
        createHelpers();
        setupToolbar();
        setupListeners();
    }
}
