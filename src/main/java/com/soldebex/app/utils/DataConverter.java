package com.soldebex.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.soldebex.app.R;

public class DataConverter {
    /** The text shown for a student's detail, or "not available" when it is empty. */
    public static String convert(Context context, String detail) {
        // TextUtils.isEmpty treats null and "" alike, so both show not_available.
        return TextUtils.isEmpty(detail) ? context.getString(R.string.not_available) : detail;
    }
}
