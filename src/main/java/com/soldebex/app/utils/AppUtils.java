package com.soldebex.app.utils;

import android.content.Context;

public class AppUtils {
    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }
}
