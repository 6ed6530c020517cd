/*
 * Shows the subscription layout and does nothing else.
 */
package com.soldebex.app.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.app.R;

public class Subscription extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
    }
}
