/*
 * Starts a BusAppServer seeded from stubs/seed.json before every test and stops it afterwards. It
 * also clears the session and the trip listener so that one test's state does not reach the next.
 * The helpers read view text and snackbars, simulate going offline, follow started intents into
 * built activities, and poll conditions while driving the paused main looper, because server
 * answers arrive asynchronously. home and homeController sign in GUARDIAN and return only once a
 * selected student has loaded.
 */
package com.soldebex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.soldebex.app.applicationcontroller.ParentApplication;
import com.soldebex.app.listener.TripListener;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.HomeActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import busapp.BusAppServer;

/** Runs each test against a fresh server stand-in on the address the build sets (soldebex.server). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The guardian mobile that homeController signs in with. Tests compare it with what the
     * screens show.
     */
    protected static final String GUARDIAN = "9876543210";
    protected BusAppServer server;
    protected ParentApplication app;

    @Before
    public void startServer() throws Exception {
        // Only the port of the property's URI is used to start the server.
        server = BusAppServer.start(URI.create(System.getProperty("soldebex.server")).getPort(), "stubs/seed.json");
        app = (ParentApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Both singletons outlive a single test, so they are reset here before each one.
        SessionManager.instance.clear();
        TripListener.instance = null;
        // With a screen reader on, snackbars come and go without animation; the paused test looper does not
        // always drive a snackbar's exit animation to its end.
        shadowOf(app.getSystemService(AccessibilityManager.class))
                .setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds of real time. Each round advances the main looper by 20 ms so
     * posted callbacks and animations run, checks the condition, then sleeps 20 ms so background
     * network threads can deliver. It returns false on timeout instead of failing, which leaves
     * the decision to the caller.
     */
    protected boolean await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Turns a timeout from await into a test failure with the message "timed out".
     */
    protected void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", await(condition));
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no snackbar is currently shown.
     */
    protected String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected void assertSnackbar(Activity activity, String expected) {
        // A timeout is ignored here on purpose, so the assertEquals that follows reports both the
        // expected and the actual text.
        await(() -> expected.equals(snackbar(activity)));
        assertEquals(expected, snackbar(activity));
    }

    protected void assertSnackbar(Activity activity, int expected) {
        assertSnackbar(activity, app.getString(expected));
    }

    /**
     * Clearing the active network info is how these tests simulate being offline.
     */
    protected void disconnect() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Each call consumes one started intent, so calls return the intents in start order, and null
     * once none are left.
     */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        assertNotNull(intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Looks inside the navigation drawer's first header view.
     */
    protected View header(HomeActivity home, int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    protected MenuItem drawerItem(HomeActivity home, int id) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The signed-in guardian's home screen, once its students have loaded. */
    protected HomeActivity home() {
        return homeController().get();
    }

    /**
     * The mobile is set before the activity is built, because home without a saved mobile signs
     * out. The controller is returned so callers can, for example, recreate the activity.
     */
    protected ActivityController<HomeActivity> homeController() {
        SessionManager.instance.setGuardianMobile(GUARDIAN);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Blocks until the server's students have loaded and one of them is selected.
        waitFor(() -> SessionManager.instance.getSelectedStudent() != null);
        return controller;
    }
}
