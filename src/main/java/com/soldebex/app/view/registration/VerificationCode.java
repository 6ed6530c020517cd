/*
 * Drives the six-digit code step: it asks the server for a code for the number passed in, lets the
 * user type it one digit per field, and compares the typed code with the one the server returned.
 * startCountdown reads the phoneNumber extra, sends the first getotp request and runs a one-second
 * timer on a background thread that shows the remaining seconds and requests again when they run
 * out. onSuccess stores the returned code in serverCode, and a non-empty serverCode stops the
 * timer on its next tick. On a match, checkCode records the verified number in SessionManager and
 * moves to OTPVerified.
 */
package com.soldebex.app.view.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.model.OtpResponse;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VerificationCode extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ResponseListener {

    private RelativeLayout verifyLayout;
    private EditText digitOne;
    private EditText digitTwo;
    private EditText digitThree;
    private EditText digitFour;
    private EditText digitFive;
    private EditText digitSix;
    private ProgressDialog progressDialog;
    private ConnectionHelper connectionChecker;
    private String phoneNumber;
    /**
     * Empty until a successful getotp reply arrives; both the timer and checkCode read it, so
     * until then every typed code is rejected.
     */
    private String serverCode;
    private TextView otpTimeText;
    private TextView resendTimeText;
    private boolean verifying =false;
    private Timer countdownTimer=null;
    /**
     * Seconds shown before the next automatic request; the timer thread decrements and resets it,
     * while the UI thread only reads it for display.
     */
    private int secondsLeft=30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        findViews();
        setListeners();
        initObjects();
        startCountdown();
    }

    /**
     * Posts the number under mobileno and the current time in milliseconds under type to getotp,
     * with this activity receiving the reply. It is called once from startCountdown and again from
     * the timer thread each time the countdown runs out.
     */
    private void requestOtp(String phoneNumber){
        ApiRequest apiRequest=new ApiRequest(this,this);
        String [] key={"mobileno","type"};
        String[] value={phoneNumber,String.valueOf(new Date().getTime())};
        apiRequest.sendRequest(key,value, Constants.BASE_URL + "getotp");

    }

    private void verifyCode(String code){

        // The dialog is shown only when a connection is reported, and checkCode dismisses it again
        // on both outcomes.
        if (connectionChecker!=null && connectionChecker.isConnected()){
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Verifying. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            checkCode(code);
        }
        else {
            if(connectionChecker!=null)
                connectionChecker.showNoConnection();
        }
    }

    private void checkCode(String code) {

        // The comparison is exact and case-sensitive against the string form of the server's data,
        // and a null serverCode never matches.
        if(code.equals(serverCode)){
            progressDialog.dismiss();
            // The number and a verified flag are stored before navigating, and finish keeps Back
            // from reopening this screen.
            SessionManager.instance.setGuardianMobile(phoneNumber);
            SessionManager.instance.setMobileVerified("true");
            startActivity(new Intent(VerificationCode.this,OTPVerified.class));
            finish();
        }
        else {
            progressDialog.dismiss();
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.invalid_code, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }

    }

    private void initObjects() {
        progressDialog = new ProgressDialog(this);
        connectionChecker=new ConnectionHelper(this);
    }

    // Counts down every second and requests a new OTP each time it reaches zero, until a code has arrived
    // or the screen is destroyed.
    private void startCountdown(){
        // The number comes from the extra that EnterPhoneNumber puts under phoneNumber.
        phoneNumber=getIntent().getStringExtra("phoneNumber");
        countdownTimer= new Timer();

        requestOtp(phoneNumber);
        // Shows the starting 30s at once, and the first tick, which has zero delay, lowers it to
        // 29 immediately.
        otpTimeText.setText(" "+secondsLeft +"s");
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // The task runs off the UI thread, so the label update is posted with
                // runOnUiThread.
                if (TextUtils.isEmpty(serverCode)) {
                    // Tracing from 30: the ticks at 0 through 29 seconds bring it to 0, the tick
                    // at 30 seconds sends a new request and resets to 30 without redrawing, and
                    // the next tick shows 29 again.
                    if (secondsLeft > 0) {
                        secondsLeft--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                otpTimeText.setText(" "+secondsLeft +"s");
                            }
                        });

                    } else {
                        requestOtp(phoneNumber);
                        secondsLeft=30;
                    }
                }
                else {
                    // Once a code is stored, the timer cancels itself from inside its own task and
                    // clears the field, so onDestroy has nothing left to cancel.
                    countdownTimer.cancel();
                    countdownTimer.purge();
                    countdownTimer=null;
                }
            }

        },0,1000);
    }

    /**
     * The digit fields are registered too, but onClick acts only on the verify layout, so clicks
     * on them change nothing here.
     */
    private void setListeners() {
        verifyLayout.setOnClickListener(this);
        digitOne.setOnClickListener(this);
        digitTwo.setOnClickListener(this);
        digitThree.setOnClickListener(this);
        digitFour.setOnClickListener(this);
        digitFive.setOnClickListener(this);
        digitSix.setOnClickListener(this);

    }

    // Moves focus to the next digit field on input and back to the previous one on deletion.
    private class OtpTextWatcher implements TextWatcher {

        /**
         * The field this watcher belongs to; its id decides which neighbouring field gets focus.
         */
        private EditText editText;
        String text;

        private OtpTextWatcher(EditText editText) {
            this.editText=editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Reads the whole field rather than the single edit, so the branch depends on the
            // resulting length: one character advances and none moves back.
            text = editText.getText().toString();

            switch (editText.getId()){

                case R.id.et_one:
                    if (text.length() == 1){
                        digitTwo.setCursorVisible(true);
                        digitTwo.requestFocus();
                    }
                    else if (text.length() == 0){

                        // The first field has no predecessor, so clearing it keeps focus in it.
                        digitOne.setCursorVisible(true);
                        digitOne.requestFocus();
                    }
                    break;

                case R.id.et_two:
                    if (text.length() == 1){

                        digitThree.setCursorVisible(true);
                        digitThree.requestFocus();
                    }
                    else if (text.length() == 0){

                        // Hiding this field's cursor before moving back leaves only the newly
                        // focused field showing one.
                        digitTwo.setCursorVisible(false);
                        digitOne.setCursorVisible(true);
                        digitOne.requestFocus();
                    }
                    break;


                case R.id.et_three:
                    if (text.length() == 1){

                        digitFour.setCursorVisible(true);
                        digitFour.requestFocus();
                    }
                    else if (text.length() == 0){

                        digitThree.setCursorVisible(false);
                        digitTwo.setCursorVisible(true);
                        digitTwo.requestFocus();
                    }

                    break;

                case R.id.et_four:
                    if (text.length() == 1){

                        digitFive.setCursorVisible(true);
                        digitFive.requestFocus();
                    }
                    else if (text.length() == 0){

                        digitFour.setCursorVisible(false);
                        digitThree.setCursorVisible(true);
                        digitThree.requestFocus();
                    }

                    break;

                case R.id.et_five:
                    if (text.length() == 1){

                        digitSix.setCursorVisible(true);
                        digitSix.requestFocus();
                    }
                    else if (text.length() == 0){
                        digitFive.setCursorVisible(false);
                        digitFour.setCursorVisible(true);
                        digitFour.requestFocus();
                    }
                    break;

                case R.id.et_six:
                    // The sixth field has no successor, so a typed digit leaves focus where it is;
                    // the code is submitted only from the verify button.
                    if (text.length() == 1){
                    }
                    else if (text.length() == 0){
                        digitFive.setCursorVisible(true);
                        digitFive.requestFocus();
                    }
                    break;
            }
        }
    }

    private void findViews() {
        verifyLayout=findViewById(R.id.rl_verify);
        digitOne=findViewById(R.id.et_one);
        digitTwo=findViewById(R.id.et_two);
        digitThree=findViewById(R.id.et_three);
        digitFour=findViewById(R.id.et_four);
        digitFive=findViewById(R.id.et_five);
        digitSix=findViewById(R.id.et_six);
        otpTimeText=findViewById(R.id.tv_otp_time);
        resendTimeText=findViewById(R.id.tv_resend_time);

        // Starts with focus in the first field so typing begins there.
        digitOne.setCursorVisible(true);
        digitOne.requestFocus();

        // Each field gets its own watcher instance, because the watcher switches on the id of the
        // field it holds.
        digitOne.addTextChangedListener(new OtpTextWatcher(digitOne));
        digitTwo.addTextChangedListener(new OtpTextWatcher(digitTwo));
        digitThree.addTextChangedListener(new OtpTextWatcher(digitThree));
        digitFour.addTextChangedListener(new OtpTextWatcher(digitFour));
        digitFive.addTextChangedListener(new OtpTextWatcher(digitFive));
        digitSix.addTextChangedListener(new OtpTextWatcher(digitSix));

        // Touch listeners make a tapped field show its cursor and take focus directly.
        digitOne.setOnTouchListener(this);
        digitTwo.setOnTouchListener(this);
        digitThree.setOnTouchListener(this);
        digitFour.setOnTouchListener(this);
        digitFive.setOnTouchListener(this);
        digitSix.setOnTouchListener(this);
    }

    private void showErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getString(R.string.something_went_wrong) + " " + getString(R.string.please_try_later));
        dialogBuilder.setTitle("Error");

        // OK finishes the activity, and the two calls below block every other way of dismissing
        // the dialog, so any request error ends this screen.
        dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> finish());

        AlertDialog alertDialog = dialogBuilder.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onError(VolleyError error) {
        // Any error from a getotp request, whether the first or a repeated one, ends in the
        // closing dialog.
        showErrorDialog();
    }

    @Override
    public void onSuccess(Object response) {

        JSONObject apiResponse = (JSONObject)response;
        OtpResponse otpResponse= new Gson().fromJson(apiResponse.toString(),OtpResponse.class);

        if (otpResponse.isStatus()) {
            // Storing the code stops the countdown on the timer's next tick, because the task
            // checks serverCode first.
            serverCode=String.valueOf(otpResponse.getData());

            Log.d("VerificationCode", "APISuccessResponse: -----------msg---------" + otpResponse.getMsg());
            Log.d("VerificationCode", "APISuccessResponse: -----------status---------" + otpResponse.isStatus());
        }
        else {
            // A false status is handled like a network error and also shows the closing dialog.
            Log.d("VerificationCode", "APISuccessResponse: -----------date---------" + otpResponse.getData());
            Log.d("VerificationCode", "APISuccessResponse: -----------msg---------" + otpResponse.getMsg());
            Log.d("VerificationCode", "APISuccessResponse: -----------status---------" + otpResponse.isStatus());

            showErrorDialog();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_verify:
                // Each digit is trimmed and joined in field order, and requiring length six
                // rejects any empty field; for example, five filled fields give five characters
                // and show the invalid-code message.
                String code=digitOne.getText().toString().trim()+
                                digitTwo.getText().toString().trim()+
                                digitThree.getText().toString().trim()+
                                digitFour.getText().toString().trim()+
                                digitFive.getText().toString().trim()+
                                digitSix.getText().toString().trim();

                if (code.length() == 6)
                    verifyCode(code);
                else {
                    Snackbar snackbar= Snackbar.make(findViewById(android.R.id.content),R.string.invalid_code,Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Copying the field to a local first guards against the timer thread setting it to null
        // between the check and the cancel.
        Timer timer = countdownTimer;
        if (timer != null)
            timer.cancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Each case gives focus to the touched field and shows its cursor.
        switch (v.getId()){
            case R.id.et_one:
                digitOne.setCursorVisible(true);
                digitOne.requestFocus();
                break;

            case R.id.et_two:
                digitTwo.setCursorVisible(true);
                digitTwo.requestFocus();
                break;

            case R.id.et_three:
                digitThree.setCursorVisible(true);
                digitThree.requestFocus();
                break;

            case R.id.et_four:
                digitFour.setCursorVisible(true);
                digitFour.requestFocus();
                break;

            case R.id.et_five:
                digitFive.setCursorVisible(true);
                digitFive.requestFocus();
                break;

            case R.id.et_six:
                digitSix.setCursorVisible(true);
                digitSix.requestFocus();
                break;

        }

        // Returning false leaves the touch unconsumed, so the field's own touch handling still
        // runs.
        return false;
    }

}
