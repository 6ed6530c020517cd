/*
 * Gson target that accepts both reply shapes, status with msg and success with message; AddOnUsers
 * reads only the second pair.
 */
package com.soldebex.app.model.response;

public class StatusResponse {
    private boolean status;
    private String msg;
    private boolean success;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
