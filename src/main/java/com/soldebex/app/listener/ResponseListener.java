/*
 * Callback pair that ApiRequest calls with either the parsed JSON object or the Volley error.
 */
package com.soldebex.app.listener;

import com.android.volley.VolleyError;

public interface ResponseListener {
    void onSuccess(Object response);

    void onError(VolleyError error);
}
