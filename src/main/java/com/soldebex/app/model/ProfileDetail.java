/*
 * Profile fields as Gson reads them, all held as text. This includes the add-on user count, which
 * stays a string and must be parsed before any arithmetic. Absent keys stay null.
 */
package com.soldebex.app.model;

public class ProfileDetail {
    private String fatherName;
    private String mobile;
    private String email;
    private String address;
    private String addOnUserCount;
    private String emergencyNumber;

    public String getFatherName() {
        return fatherName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getAddOnUserCount() {
        return addOnUserCount;
    }

    public String getEmergencyNumber() {
        return emergencyNumber;
    }
}
