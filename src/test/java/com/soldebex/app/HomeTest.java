/*
 * Covers HomeActivity after sign-in: the token saved on resume, the drawer header and its student
 * list, swapping students, keeping the bottom tabs and drawer selection in step, the drawer's
 * screens, rate-us with its fallback, and logout. Most tests start from home(), which waits for
 * the seeded students. Tests that drive fragments advance the main looper before checking
 * visibility, because the fragment transactions run from posted work.
 */
package com.soldebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.HomeActivity;
import com.soldebex.app.view.drawer.activity.Feedback;
import com.soldebex.app.view.drawer.activity.HelpLine;
import com.soldebex.app.view.drawer.activity.Legal;
import com.soldebex.app.view.drawer.activity.Settings;
import com.soldebex.app.view.drawer.activity.StudentProfile;
import com.soldebex.app.view.registration.EnterPhoneNumber;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class HomeTest extends AppTestBase {

    /**
     * Reads the result of the Firebase instance-id task directly, which only works because that
     * task has completed in the test environment.
     */
    private String token() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    private void assertTrip(HomeActivity home, String name, String detailOne, String detailTwo) {
        assertEquals(name, text(home, R.id.tv_trip_student_name));
        assertEquals(detailOne, text(home, R.id.tv_trip_detail_one));
        assertEquals(detailTwo, text(home, R.id.tv_trip_detail_two));
    }

    @Test
    public void resumeSavesTheNewTokenThenLoadsTheStudents() {
        HomeActivity home = home();
        // After resume, the session holds the current instance token.
        assertEquals(token(), SessionManager.instance.getToken());
        assertEquals("Aarav Sharma", ((TextView) header(home, R.id.tv_profile_student_name)).getText().toString());
        // The header list holds the guardian's 2 other students, not the selected one.
        assertEquals(2, ((RecyclerView) header(home, R.id.drawable_recycler_view)).getAdapter().getItemCount());
        assertTrip(home, "Aarav Sharma", "Class 5 B", "Bus 3, Stop: Forum Mall");
        // The server's 90 x 90 picture of the student replaces the layout's icon
        ImageView picture = (ImageView) header(home, R.id.profile_image1);
        // Waits for the downloaded picture, recognised by its 90 px width, to replace the layout's
        // drawable.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 90);
    }

    @Test
    public void recreatedHomeShowsOneTripScreen() {
        // Recreating the activity must not add a second trip fragment to the container.
        HomeActivity home = homeController().recreate().get();
        waitFor(() -> "Aarav Sharma".equals(text(home, R.id.tv_trip_student_name)));
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void failedStudentAnswerShowsTheErrorPopup() {
        // The seed answers this mobile with a failure. The current token is already saved before
        // the activity is built.
        SessionManager.instance.setGuardianMobile("9000000000");
        SessionManager.instance.setToken(token());
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.student_details_error_popup), message.getText().toString());
    }

    @Test
    public void withoutSavedMobileHomeSignsOut() {
        // No mobile was saved, so home starts EnterPhoneNumber and finishes itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(EnterPhoneNumber.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void tappingAStudentSwapsItWithTheHeader() {
        HomeActivity home = home();
        RecyclerView others = (RecyclerView) header(home, R.id.drawable_recycler_view);
        // Before the tap, position 0 holds Diya (id 9). After the tap she becomes the header
        // student, and Aarav takes her place in the list.
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("9", SessionManager.instance.getSelectedStudent().getId());
        assertEquals("Diya Sharma", ((TextView) header(home, R.id.tv_profile_student_name)).getText().toString());
        TextView swapped = others.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_student_item_name);
        assertEquals("Aarav Sharma", swapped.getText().toString());
        // Diya's seed entry gives no bus details, so the second trip line shows not_available.
        assertTrip(home, "Diya Sharma", "Class 2 A", app.getString(R.string.not_available));
    }

    @Test
    public void tabsOpenFromBottomNavigationAndDrawerInStep() {
        HomeActivity home = home();
        BottomNavigationView bottom = home.findViewById(R.id.navigation);
        // Selecting locate in the bottom bar also checks the matching drawer item.
        bottom.setSelectedItemId(R.id.navigation_locate);
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("locate_fragment").isVisible());
        assertTrue(drawerItem(home, R.id.nav_locate_bus).isChecked());
        int[] drawer = {R.id.nav_distress, R.id.nav_surveillance, R.id.nav_promotion};
        String[] tags = {"distress_fragment", "surveillance_fragment", "promotion_fragment"};
        // Drawer item i corresponds to bottom item i + 2. For example, distress at i = 0 is bottom
        // item 2, after trips at 0 and locate at 1.
        for (int i = 0; i < drawer.length; i++) {
            home.onNavigationItemSelected(drawerItem(home, drawer[i]));
            ShadowLooper.idleMainLooper();
            assertTrue(home.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
            assertTrue(bottom.getMenu().getItem(i + 2).isChecked());
        }
        home.onNavigationItemSelected(drawerItem(home, R.id.nav_trips));
        // Advances 300 ms of looper time before checking the trips tab.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(bottom.getMenu().getItem(0).isChecked());
        assertTrip(home, "Aarav Sharma", "Class 5 B", "Bus 3, Stop: Forum Mall");
    }

    @Test
    public void drawerOpensTheScreensAndShowsTheVersion() {
        HomeActivity home = home();
        int[] items = {R.id.nav_settings, R.id.nav_legal, R.id.nav_feedback, R.id.nav_helpline};
        Class<?>[] screens = {Settings.class, Legal.class, Feedback.class, HelpLine.class};
        for (int i = 0; i < items.length; i++) {
            home.onNavigationItemSelected(drawerItem(home, items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        header(home, R.id.profile_image1).performClick();
        assertEquals(StudentProfile.class.getName(), nextStarted().getComponent().getClassName());
        // The app version appears in the logout item's action view.
        TextView version = drawerItem(home, R.id.nav_logout).getActionView().findViewById(R.id.tv_version);
        assertEquals("v:1.28", version.getText().toString());
    }

    @Test
    public void rateUsOpensTheStoreOrElseTheWebPage() {
        HomeActivity home = home();
        home.onNavigationItemSelected(drawerItem(home, R.id.nav_rate_use));
        // The first attempt uses the store's market URI.
        assertEquals("market://details?id=com.soldebex.app", nextStarted().getDataString());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.soldebex.app"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that nothing resolves throws. The market URI
        // is unresolved and the web URI resolves to the registered browser, so the second tap
        // falls back to the web page.
        shadowOf(app).checkActivities(true);
        home.onNavigationItemSelected(drawerItem(home, R.id.nav_rate_use));
        assertEquals(web.getDataString(), nextStarted().getDataString());
    }

    @Test
    public void logoutSignsOutOnlyWhenConnected() {
        HomeActivity home = home();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        disconnect();
        home.onNavigationItemSelected(drawerItem(home, R.id.nav_logout));
        assertSnackbar(home, R.string.please_check_your_internet_connection);
        assertFalse(home.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.onNavigationItemSelected(drawerItem(home, R.id.nav_logout));
        waitFor(home::isFinishing);
        assertEquals(EnterPhoneNumber.class.getName(), nextStarted().getComponent().getClassName());
        // After logout the session holds an empty guardian mobile.
        assertTrue(SessionManager.instance.getGuardianMobile().isEmpty());
    }
}
