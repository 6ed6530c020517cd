package com.soldebex.app.listener;

/** Hears the trip updates of PushNotification; the screen that shows the trip sets instance. */
public abstract class TripListener {
    /**
     * Null while no trip screen is resumed, so callers must check before calling.
     */
    public static TripListener instance;

    public abstract void onLocationUpdated();

    public abstract void onSelectedStudentRemoved();
}
