package com.soldebex.app.utils;

import android.content.Context;

/** HomeActivity creates one; nothing in the app calls it yet. */
public class AppUtils {
    /**
     * The context argument is not kept.
     */
    public AppUtils(Context context) {
    }
}
