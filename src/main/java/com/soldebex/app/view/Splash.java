/*
 * Shows a splash layout, then after Constants.splashDelay opens the home screen when a guardian
 * mobile is stored, or phone entry when none is. The wait restarts each time the screen resumes.
 */
package com.soldebex.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.app.R;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.registration.EnterPhoneNumber;

public class Splash extends AppCompatActivity {
    private Handler splashHandler;

    /**
     * A new Handler is made on each resume; onPause removes its pending callback, so only one
     * navigation can be queued.
     */
    private void scheduleNavigation() {
        splashHandler = new Handler();
        splashHandler.postDelayed(() -> {
            Intent splashIntent = null;
            if (!TextUtils.isEmpty(SessionManager.instance.getGuardianMobile())) {
                splashIntent = new Intent(Splash.this, HomeActivity.class);
            } else {
                splashIntent = new Intent(Splash.this, EnterPhoneNumber.class);
            }
            startActivity(splashIntent);
            finish();
        }, Constants.splashDelay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleNavigation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending jump, so the screen does not navigate while it is paused.
        splashHandler.removeCallbacksAndMessages(null);
    }
}
