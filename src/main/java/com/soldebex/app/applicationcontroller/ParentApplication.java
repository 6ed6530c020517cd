/*
 * Application subclass that, at process start, publishes itself and a private SharedPreferences
 * through static getters, registers the notification channel, and owns one lazily created Volley
 * request queue. getInstance and getPreferences return null until onCreate has run. Requests go
 * through addRequest, which tags them, applies the retry policy and turns off caching before
 * queueing.
 */
package com.soldebex.app.applicationcontroller;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.soldebex.app.R;
import com.soldebex.app.utils.Constants;

public class ParentApplication extends Application {
    private static ParentApplication instance;
    private static SharedPreferences sharedPreferences;
    /**
     * PushNotification builds its notifications and its channel with this same id, so the id must
     * stay identical in both places for notifications to land in the registered channel.
     */
    public static String channelId = "com.soldebex.app.ApplicationController.Channel1_id";
    private RequestQueue requestQueue = null;
    public static SharedPreferences getPreferences() {
        return sharedPreferences;
    }
    private <T> void configureRequest(Request<T> request) {
        // Constants.REQUEST_TIMEOUT is the initial timeout in milliseconds and
        // Constants.MAX_RETRIES the retry count; the timeout grows by Volley's default backoff
        // multiplier on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.REQUEST_TIMEOUT, Constants.MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    public static ParentApplication getInstance() {
        return instance;
    }
    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O); earlier versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId,name,importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public <T> void addRequest(Request<T> request, String tag) {
        // TextUtils.isEmpty also accepts null, so a null or "" tag becomes "ParentApplication",
        // and cancelRequest("ParentApplication") cancels all such requests together.
        request.setTag(TextUtils.isEmpty(tag) ? "ParentApplication" : tag);
        configureRequest(request);
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }
    public void cancelRequest(Object object) {
        // Cancels every queued request whose tag equals the argument; nothing happens if no
        // request was ever added, because the queue is still null then.
        if (requestQueue != null)
            requestQueue.cancelAll(object);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the preferences and the channel are set up, so getInstance is usable as
        // soon as onCreate starts.
        instance = this;
        sharedPreferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        createNotificationChannel();
    }
}
