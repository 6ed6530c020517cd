/*
 * Holds the guardian's session for the whole app through one shared instance. String values, the
 * notification flag, and the Gson-encoded students and help line go to shared preferences; the
 * per-student location lists and the last location live only in fields. Reads never fail when
 * nothing is stored: strings come back as "", objects as null and the notification flag as true.
 * clear ends the session by wiping both stores.
 */
package com.soldebex.app.utils;

import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldebex.app.applicationcontroller.ParentApplication;
import com.soldebex.app.model.Student;
import com.soldebex.app.model.help.HelpLineResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What survives a restart lives in ParentApplication.getPreferences() (objects as Gson JSON);
 * the trip locations are kept in memory only.
 */
public class SessionManager {
    public static SessionManager instance = new SessionManager();

    private final Gson gson = new Gson();
    private Map<String, ArrayList<LatLng>> previousLocations;
    private LatLng previousLocation;

    private SharedPreferences prefs() {
        return ParentApplication.getPreferences();
    }

    /**
     * Missing keys read as "", so callers cannot tell an unset value from a stored empty one.
     */
    private String get(String key) {
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read that follows already sees the value.
        prefs().edit().putString(key, value).apply();
    }

    public String getGuardianMobile() {
        return get("guardianMobile");
    }

    public void setGuardianMobile(String mobile) {
        put("guardianMobile", mobile);
    }

    public String getToken() {
        return get("token");
    }

    public void setToken(String token) {
        put("token", token);
    }

    public void setMobileVerified(String verified) {
        put("mobileVerified", verified);
    }

    public boolean isNotificationsEnabled() {
        return prefs().getBoolean("notificationsEnabled", true);
    }

    public void setNotificationsEnabled(boolean enabled) {
        prefs().edit().putBoolean("notificationsEnabled", enabled).apply();
    }

    public List<Student> getStudents() {
        // With nothing stored, the null string makes Gson return null, not an empty list.
        return gson.fromJson(prefs().getString("students", null), new TypeToken<List<Student>>() {}.getType());
    }

    public void setStudents(List<Student> students) {
        put("students", gson.toJson(students));
    }

    /**
     * Each call decodes a new Student, so changing the returned object does not alter the stored
     * one unless it is passed back to setSelectedStudent.
     */
    public Student getSelectedStudent() {
        return gson.fromJson(prefs().getString("selectedStudent", null), Student.class);
    }

    public void setSelectedStudent(Student student) {
        put("selectedStudent", gson.toJson(student));
    }

    public String getSelectedDetailOne() {
        return get("selectedDetailOne");
    }

    public void setSelectedDetailOne(String detail) {
        put("selectedDetailOne", detail);
    }

    public String getSelectedDetailTwo() {
        return get("selectedDetailTwo");
    }

    public void setSelectedDetailTwo(String detail) {
        put("selectedDetailTwo", detail);
    }

    public HelpLineResponse getHelpLine() {
        return gson.fromJson(prefs().getString("helpLine", null), HelpLineResponse.class);
    }

    public void setHelpLine(HelpLineResponse helpLine) {
        put("helpLine", gson.toJson(helpLine));
    }

    /**
     * The map is returned as held, not copied, so a caller's changes are seen by every other
     * reader, such as LocateFragment.
     */
    public Map<String, ArrayList<LatLng>> getPreviousLocations() {
        return previousLocations;
    }

    public void setPreviousLocations(Map<String, ArrayList<LatLng>> previousLocations) {
        this.previousLocations = previousLocations;
    }

    public LatLng getPreviousLocation() {
        return previousLocation;
    }

    public void setPreviousLocation(LatLng previousLocation) {
        this.previousLocation = previousLocation;
    }

    public void clear() {
        // Every preference key is removed, not only the keys named in this class.
        prefs().edit().clear().apply();
        previousLocations = null;
        previousLocation = null;
    }
}
