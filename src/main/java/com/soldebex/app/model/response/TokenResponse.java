/*
 * Gson target for a reply that carries only a success flag and a message.
 */
package com.soldebex.app.model.response;

public class TokenResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
