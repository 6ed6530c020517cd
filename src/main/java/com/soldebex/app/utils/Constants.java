package com.soldebex.app.utils;

public class Constants {
    public static final String PREF_NAME = "soldebex_prefs";
    public static final int REQUEST_TIMEOUT = 30000;
    public static final int MAX_RETRIES = 0;
    public static final String userType = "guardian";
    public static final long splashDelay = 2000;
    /** The server's address; the system property "soldebex.server" points it elsewhere. */
    public static final String BASE_URL = System.getProperty("soldebex.server", "https://203.0.113.10") + "/busapp/services/";
}
