/*
 * Gson target for a reply shaped as status, msg and data text, unlike the success and message pair
 * the other responses use.
 */
package com.soldebex.app.model;

public class OtpResponse {
    private boolean status;
    private String msg;
    private String data;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
