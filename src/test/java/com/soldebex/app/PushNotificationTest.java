/*
 * Feeds data messages to the PushNotification service and checks their effects. "other" messages
 * post notifications on the app channel, "location" trip messages keep per-student points and
 * notify a stub TripListener, and change_request messages change nothing. The @Before method sets
 * up three students with S7 selected, builds the service and installs the recording listener. The
 * locate-tab test instead signs in through home, whose server students replace these.
 */
package com.soldebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldebex.app.applicationcontroller.ParentApplication;
import com.soldebex.app.firebase.PushNotification;
import com.soldebex.app.listener.TripListener;
import com.soldebex.app.model.Student;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushNotificationTest extends AppTestBase {
    /**
     * Records, in order, which TripListener callbacks fired.
     */
    private final List<String> heard = new ArrayList<>();
    private PushNotification service;

    @Before
    public void session() {
        List<Student> students = new Gson().fromJson("[{id:'S7',name:'Aarav'},{id:'9',name:'Diya'},{id:'12',name:'Kabir'}]",
                new TypeToken<List<Student>>() {}.getType());
        SessionManager.instance.setStudents(students);
        SessionManager.instance.setSelectedStudent(students.get(0));
        service = Robolectric.buildService(PushNotification.class).create().get();
        // Replaces the listener that the base class cleared, so trip callbacks land in heard.
        TripListener.instance = new TripListener() {
            @Override
            public void onLocationUpdated() {
                heard.add("updated");
            }

            @Override
            public void onSelectedStudentRemoved() {
                heard.add("removed");
            }
        };
    }

    /**
     * Arguments alternate key, value. An odd count would throw ArrayIndexOutOfBoundsException, and
     * null values are allowed in the map.
     */
    private void send(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Sends a location message. students is a comma-separated list of ids, for example "S7,9".
     */
    private void trip(String status, String position, String students) {
        send("notification_type", "location", "trip_status", status, "position", position, "student_id", students);
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Asserts that exactly one notification is posted, on the app's channel, and returns its text.
     */
    private String onlyNotificationText() {
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(ParentApplication.channelId, notification.getChannelId());
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void otherMessageNotifiesWithTheStudentsNameOnlyWhenEnabled() {
        // Lowercase "s7" still finds Aarav (S7), and the name is put before the message text.
        send("notification_type", "other", "title", "Bus", "text", "has boarded", "student_id", "s7");
        assertEquals("Aarav has boarded", onlyNotificationText());
        // An unknown id falls back to "Your child". The count stays at one, so this notification
        // replaces the previous one.
        send("notification_type", "other", "title", "Bus", "text", "has boarded", "student_id", "99");
        assertEquals("Your child has boarded", onlyNotificationText());
        app.getSystemService(NotificationManager.class).cancelAll();
        // With notifications disabled, the message posts nothing.
        SessionManager.instance.setNotificationsEnabled(false);
        send("notification_type", "other", "title", "Bus", "text", "has boarded", "student_id", "S7");
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tripPointsAreKeptPerStudentAndAnnounced() {
        trip("initiate", "12.9,77.6", "S7,9");
        // A point for two students produces a single listener call.
        assertEquals(1, heard.size());
        Map<String, ArrayList<LatLng>> locations = SessionManager.instance.getPreviousLocations();
        assertEquals(1, locations.get("S7").size());
        // Each student gets a separate list, even though they share the point.
        assertNotSame(locations.get("S7"), locations.get("9"));
        assertNull(locations.get("12"));
        trip("initiate", "12.91,77.61", "S7,12");
        assertEquals(2, locations.get("S7").size());
        assertEquals(1, locations.get("9").size());
        // Student 12 gets its first point from this message, while 9 keeps its single point.
        assertEquals(new LatLng(12.91, 77.61), locations.get("12").get(0));
        // Across the first two points, exactly one LOCATION_UPDATE broadcast has been sent.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("com.soldebex.app.action.LOCATION_UPDATE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Repeating the last position adds no point and sends no broadcast.
        trip("initiate", "12.91,77.61", "S7");
        assertEquals(2, locations.get("S7").size());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void tripEndDropsTheListsAndTellsWhenTheSelectedStudentsEnds() {
        trip("initiate", "12.9,77.6", "S7,9");
        // Ending the trip of 9, who is not the selected student, drops that student's list without
        // calling the listener.
        trip("end", null, "9");
        assertFalse(SessionManager.instance.getPreviousLocations().containsKey("9"));
        assertEquals(1, heard.size());
        // Ending the selected student's trip empties the map and reports "removed".
        trip("end", null, "S7");
        assertTrue(SessionManager.instance.getPreviousLocations().isEmpty());
        assertEquals("removed", heard.get(1));
    }

    @Test
    public void changeRequestHasNoEffectAndNewTokenIsLogged() {
        send("notification_type", "change_request");
        // The locations map was never created, so change_request did not touch trip state.
        assertNull(SessionManager.instance.getPreviousLocations());
        assertTrue(notifications().isEmpty());
        service.onNewToken("token-42");
        // The new token appears in a log line under the PushNotification tag.
        assertTrue(ShadowLog.getLogsForTag("PushNotification").stream().anyMatch(log -> log.msg.contains("token-42")));
    }

    @Test
    public void locateTabFollowsARunningTrip() {
        HomeActivity home = home();
        // The server's students replace the ones this test set up
        waitFor(() -> "7".equals(SessionManager.instance.getSelectedStudent().getId()));
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_locate);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.no_trip_running), text(home, R.id.tv_locate_status));
        // The locate tab shows the latest point to five decimals, with the number of points kept.
        trip("initiate", "12.9,77.6", "7");
        ShadowLooper.idleMainLooper();
        assertEquals("Aarav Sharma: 12.90000, 77.60000 (1 points)", text(home, R.id.tv_locate_status));
        trip("initiate", "12.95,77.65", "7");
        ShadowLooper.idleMainLooper();
        assertEquals("Aarav Sharma: 12.95000, 77.65000 (2 points)", text(home, R.id.tv_locate_status));
        trip("end", null, "7");
        ShadowLooper.idleMainLooper();
        // After the trip ends, the tab goes back to the no-trip text.
        assertEquals(app.getString(R.string.no_trip_running), text(home, R.id.tv_locate_status));
    }
}
