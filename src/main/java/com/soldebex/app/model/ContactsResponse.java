/*
 * Gson target for the contacts reply. Fields are filled by name, and keys missing from the JSON
 * leave success false and the others null.
 */
package com.soldebex.app.model;

import java.util.List;

public class ContactsResponse {
    private boolean success;
    private String message;
    private List<EmergencyContact> contacts;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<EmergencyContact> getContacts() {
        return contacts;
    }
}
