/*
 * Collects a phone number, checks that it is exactly ten characters, and posts it to the server
 * before moving on to code verification. onCreate binds the views, creates the progress dialog and
 * connection helper, then attaches the click listener, in that order, because setListeners uses
 * the views that findViews looks up. A click on the send layout leads to requestOtp, and the reply
 * to that request arrives in this activity's onError or onSuccess. On a true status the number is
 * handed to VerificationCode under the extra key phoneNumber.
 */
package com.soldebex.app.view.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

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

import org.json.JSONObject;

public class EnterPhoneNumber extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private ProgressDialog progressDialog;
    private ConnectionHelper connectionChecker=null;
    private RelativeLayout sendOtpLayout;
    private TextInputEditText phoneInput;
    /**
     * Set in requestOtp at send time, so onSuccess forwards the number that was actually sent even
     * if the field was edited while the request ran.
     */
    private String phoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone_number);
        findViews();
        initObjects();
        setListeners();
    }

    private void initObjects() {
        progressDialog = new ProgressDialog(this);
        connectionChecker=new ConnectionHelper(this);
    }

    private void setListeners() {
        sendOtpLayout.setOnClickListener(this);

    }

    private void findViews() {
        sendOtpLayout= findViewById(R.id.rl_send_otp);
        phoneInput=findViewById(R.id.et_phone_no);
    }

    private void requestOtp() {
        // Without a reported connection no dialog is shown and no request is made.
        if (connectionChecker!=null && connectionChecker.isConnected()){
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Logging. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            phoneNumber=phoneInput.getText().toString().trim();
            ApiRequest apiRequest=new ApiRequest(this,this);
            // Keys and values are parallel arrays: the trimmed number is posted under mobile to
            // the getListByParent endpoint, and this activity is passed as the listener for the
            // reply.
            String [] key={"mobile"};
            String[] value={phoneNumber};
            apiRequest.sendRequest(key,value, Constants.BASE_URL + "getListByParent");
        }
        else {
            connectionChecker.showNoConnection();
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();

            if (connectionChecker != null) {
                // Connection-type failures get the helper's no-connection message and return
                // early, and any other error falls through to the generic snackbar.
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    connectionChecker.showNoConnection();
                    return;
                }
            }
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    public void onSuccess(Object response) {
        progressDialog.dismiss();
        JSONObject apiResponse = (JSONObject)response;
        StatusResponse statusResponse= new Gson().fromJson(apiResponse.toString(),StatusResponse.class);
        // The extra key phoneNumber must match what VerificationCode reads, and finish removes
        // this screen so Back does not return to it.
        if (statusResponse.isStatus()) {
            Intent intent=new Intent(this,VerificationCode.class);
            intent.putExtra("phoneNumber",phoneNumber);
            startActivity(intent);
            finish();
        } else {
            // On a false status the server's own msg text is shown and the user stays here to try
            // again.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), statusResponse.getMsg(), Snackbar.LENGTH_SHORT);
            snackbar.show();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_send_otp:
                // The trimmed text must be exactly ten characters; for example, 98765 43210 keeps
                // its inner space, trims to eleven characters and is rejected.
                if(phoneInput.getText().toString().trim().length()==10)
                    requestOtp();
                else {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.enter_valid_no, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
