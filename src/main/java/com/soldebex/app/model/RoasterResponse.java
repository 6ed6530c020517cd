/*
 * Gson wrapper for a list of Roaster entries; the list stays null, not empty, when the key is
 * missing.
 */
package com.soldebex.app.model;

import java.util.List;

public class RoasterResponse {
    private boolean success;
    private String message;
    private List<Roaster> roasters;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<Roaster> getRoasters() {
        return roasters;
    }
}
