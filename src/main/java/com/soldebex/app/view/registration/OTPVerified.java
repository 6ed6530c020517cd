/*
 * Shown after a successful code check and offers two ways forward. Continue opens Subscription and
 * leaves this screen on the back stack, while Later opens HomeActivity and finishes this screen so
 * Back does not return to it.
 */
package com.soldebex.app.view.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.app.R;
import com.soldebex.app.view.HomeActivity;
import com.soldebex.app.view.Subscription;

public class OTPVerified extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout continueLayout;
    TextView laterText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverified);
        findViews();
        setListeners();

    }

    private void setListeners() {
        laterText.setOnClickListener(this);
        continueLayout.setOnClickListener(this);
    }

    private void findViews() {
        continueLayout=findViewById(R.id.rl_continue);
        laterText=findViewById(R.id.tv_later);
    }

    /**
     * Only the two views registered in setListeners reach this switch, and any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_continue:
                startActivity(new Intent(OTPVerified.this,Subscription.class));
                break;
            case R.id.tv_later:
                startActivity(new Intent(OTPVerified.this, HomeActivity.class));
                finish();
                break;
        }
    }
}
