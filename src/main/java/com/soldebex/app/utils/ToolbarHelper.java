/*
 * Sets the four parts of the shared header on the given activity: left icon, title, background
 * colour and an optional right icon. Views are looked up on the activity, so its current layout
 * must already contain the header.
 */
package com.soldebex.app.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldebex.app.R;

/** Fills the shared header (layout/header) of a screen. */
public class ToolbarHelper {
    private final Activity activity;

    public ToolbarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setHeader(int backIcon, String title, int colour, boolean showRightImage, int rightIcon) {
        ((ImageView) activity.findViewById(R.id.iv_header)).setImageResource(backIcon);
        ((TextView) activity.findViewById(R.id.tv_header_title)).setText(title);
        // colour is a colour resource id, resolved here to a colour value; it is not a packed ARGB
        // int.
        activity.findViewById(R.id.rl_toolbar).setBackgroundColor(ContextCompat.getColor(activity, colour));
        ImageView rightImage = activity.findViewById(R.id.iv_right_img);
        rightImage.setVisibility(showRightImage ? View.VISIBLE : View.GONE);
        // GONE also frees the icon's space, and rightIcon is ignored while the icon is hidden.
        if (showRightImage) rightImage.setImageResource(rightIcon);
    }
}
