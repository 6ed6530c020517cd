/*
 * Checks for an active network and shows a no-connection Snackbar. AddOnUsers calls isConnected
 * before a request and showNoConnection when the check or the request fails.
 */
package com.soldebex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.material.snackbar.Snackbar;
import com.soldebex.app.R;

public class ConnectionHelper {
    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showNoConnection() {
        // The context must be an Activity, because the Snackbar anchors to its content view; any
        // other context throws ClassCastException.
        Snackbar.make(((Activity) context).findViewById(android.R.id.content),
                R.string.please_check_your_internet_connection, Snackbar.LENGTH_SHORT).show();
    }
}
