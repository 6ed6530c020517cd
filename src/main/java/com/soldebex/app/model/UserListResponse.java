/*
 * Gson wrapper holding UserContact entries of the kind UserListAdapter shows; a missing users key
 * yields null.
 */
package com.soldebex.app.model;

import java.util.List;

public class UserListResponse {
    private boolean success;
    private String message;
    private List<UserContact> users;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<UserContact> getUsers() {
        return users;
    }
}
