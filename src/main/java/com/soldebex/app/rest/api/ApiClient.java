package com.soldebex.app.rest.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every call builds a new Retrofit client, so callers should keep the service it returns.
 */
public class ApiClient {
    /**
     * Retrofit's builder throws IllegalArgumentException unless baseUrl ends in "/".
     */
    public static ApiService createService(String baseUrl) {
        // Callbacks touch views, so they run on the main thread, as Retrofit does by itself only on a device's runtime
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
