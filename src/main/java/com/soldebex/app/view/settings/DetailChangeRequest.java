/*
 * Collects a free-text change request and posts it to the changerequest endpoint, together with
 * the selected student's id, the guardian's mobile and the send time. onCreate wires the save row
 * and the header icon to onClick, which either sends the request or closes the screen. The
 * activity is also the response listener. onSuccess and onError each dismiss the progress dialog
 * shown before sending, then report through a snackbar. SessionManager must already hold a
 * selected student before save is tapped, because sendRequest reads its id.
 */
package com.soldebex.app.view.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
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

/** Sends a change request for the selected student's details. */
public class DetailChangeRequest extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private TextInputEditText requestField;
    private ProgressDialog progressDialog;
    private ConnectionHelper connection;

    /**
     * Checks run in order. Text that is blank after trimming, including spaces only, shows a
     * prompt and sends nothing. Being offline shows the no-connection notice. Only when both
     * checks pass is the dialog shown and the request posted.
     */
    private void sendRequest() {
        String text = requestField.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.enter_change_request, Snackbar.LENGTH_SHORT).show();
        } else if (connection.isConnected()) {
            progressDialog.setMessage("Sending Request. Please wait...");
            progressDialog.show();
            // The key and value arrays are matched by position, so key i pairs with value i.
            // created_date is the current time in milliseconds since the epoch, written as a
            // decimal string.
            new ApiRequest(this, this)
                    .sendRequest(new String[]{"student_id", "guardian_mobile", "request", "created_date"},
                            new String[]{SessionManager.instance.getSelectedStudent().getId(), SessionManager.instance.getGuardianMobile(),
                                    text, String.valueOf(new Date().getTime())},
                            Constants.BASE_URL + "changerequest");
        } else {
            connection.showNoConnection();
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Dismissing first means the dialog does not stay on screen after a failed request.
        progressDialog.dismiss();
        // Connectivity failures get the same notice as being offline before sending. Any other
        // Volley failure gets the generic message.
        if (error instanceof NetworkError || error instanceof NoConnectionError) {
            connection.showNoConnection();
            return;
        }
        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        progressDialog.dismiss();
        // The response's string form is parsed as a StatusResponse, and its message is shown
        // unchanged, so the server's text is what the guardian reads.
        StatusResponse statusResponse = new Gson().fromJson(response.toString(), StatusResponse.class);
        Snackbar.make(findViewById(android.R.id.content), statusResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_change_request_save:
                sendRequest();
                break;
            case R.id.iv_header:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_change_request);
        requestField = findViewById(R.id.et_change_request);
        progressDialog = new ProgressDialog(this);
        connection = new ConnectionHelper(this);
        new ToolbarHelper(this).setHeader(R.drawable.back, getString(R.string.detail_change_request_heading),
                R.color.colorPrimary, false, 0);
        // Both listeners go through onClick, which tells the two views apart by id.
        findViewById(R.id.rl_change_request_save).setOnClickListener(this);
        findViewById(R.id.iv_header).setOnClickListener(this);
    }
}
