/*
 * Sends one Volley POST per sendRequest call. The parallel key and value arrays become form
 * fields, the returned body is decoded into a JSONObject, and the result reaches the
 * ResponseListener given to the constructor. The request is queued through ParentApplication with
 * the caller's class name as its tag.
 */
package com.soldebex.app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.soldebex.app.applicationcontroller.ParentApplication;
import com.soldebex.app.listener.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** POSTs form fields through Volley; the JSON object answer goes to onSuccess, a failure to onError. */
public class ApiRequest {
    private final Context context;
    private final ResponseListener listener;

    public ApiRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void sendRequest(String[] keys, String[] values, String url) {
        Map<String, String> params = new HashMap<>();
        // Keys and values are paired by index, so values must be at least as long as keys. A
        // repeated key keeps its last value, as HashMap does.
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        // Network and HTTP failures go straight to onError through this error listener, and so do
        // the parse errors built below.
        Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, url, listener::onError) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header and falls back to UTF-8 when
                    // none is named.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    // Returning an error response instead of throwing lets Volley send malformed
                    // JSON to onError.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                listener.onSuccess(response);
            }
        };
        // The tag is the simple class name, e.g. "AddOnUsers" when that activity is the context.
        ParentApplication.getInstance().addRequest(request, context.getClass().getSimpleName());
    }
}
