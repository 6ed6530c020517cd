/*
 * Gson wrapper around one ProfileDetail, with the success flag and message the server sends beside
 * it.
 */
package com.soldebex.app.model;

public class ProfileResponse {
    private boolean success;
    private String message;
    private ProfileDetail data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ProfileDetail getData() {
        return data;
    }
}
