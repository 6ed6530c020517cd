/*
 * One emergency contact as Gson reads it, with name and mobile as text.
 */
package com.soldebex.app.model;

public class EmergencyContact {
    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
