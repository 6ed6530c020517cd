/*
 * Drives the drawer's secondary screens against the seeded server. These are the student profile
 * and its add-on variant, feedback, the help line, and the legal page. Each test builds its screen
 * directly, or reaches it from home. It then waits for server-loaded text, checks the intents that
 * taps start, and checks the snackbars that validation, server answers and going offline produce.
 */
package com.soldebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldebex.app.model.Student;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.HomeActivity;
import com.soldebex.app.view.drawer.activity.Feedback;
import com.soldebex.app.view.drawer.activity.HelpLine;
import com.soldebex.app.view.drawer.activity.Legal;
import com.soldebex.app.view.drawer.activity.StudentProfile;
import com.soldebex.app.view.settings.EmergencyContactList;
import com.soldebex.app.view.settings.UserList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerScreensTest extends AppTestBase {

    @Test
    public void studentProfileShowsTheGuardianAndOpensTheLists() throws Exception {
        HomeActivity home = home();
        // Tapping the header picture starts the profile screen, and open builds that screen from
        // the captured intent.
        header(home, R.id.profile_image1).performClick();
        StudentProfile profile = open(nextStarted());
        // The guardian's details arrive from the server after the screen opens, so the test waits
        // on them before reading other fields.
        waitFor(() -> text(profile, R.id.et_profile_father_name).equals("Rajesh Kumar Sharma"));
        assertEquals("Aarav Sharma", text(profile, R.id.tv_student_name));
        assertEquals(GUARDIAN, text(profile, R.id.et_profile_mobile_no));
        // With the seed data, the add-on user count and the emergency contact count both show
        // zero.
        assertEquals("0", text(profile, R.id.tv_add_pn_user_cunt));
        assertEquals("0", text(profile, R.id.tv_emergency_number));
        profile.findViewById(R.id.rl_add_on_user).performClick();
        assertEquals(UserList.class.getName(), nextStarted().getComponent().getClassName());
        profile.findViewById(R.id.rl_emergency_contact).performClick();
        assertEquals(EmergencyContactList.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void studentProfileGreysAndClosesRowsForAnAddOnGuardian() {
        // The add-on student is placed straight into the session, without loading home, so the
        // profile reads userRole add_on from it.
        SessionManager.instance.setSelectedStudent(new Gson().fromJson("{id:'21',name:'Meera Nair',userRole:'add_on'}", Student.class));
        StudentProfile profile = Robolectric.buildActivity(StudentProfile.class).setup().get();
        int grey = app.getColor(R.color.underline);
        assertEquals(grey, ((TextView) profile.findViewById(R.id.tv_emergency_text)).getCurrentTextColor());
        assertEquals(grey, ((TextView) profile.findViewById(R.id.tv_add_pn_user_text)).getCurrentTextColor());
        profile.findViewById(R.id.rl_add_on_user).performClick();
        profile.findViewById(R.id.rl_emergency_contact).performClick();
        // Neither tap started an activity, so both rows are inactive for an add-on guardian.
        assertNull(nextStarted());
    }

    @Test
    public void feedbackNeedsACommentAndShowsTheServersAnswer() {
        SessionManager.instance.setGuardianMobile(GUARDIAN);
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        // Saving an empty comment shows a prompt instead of sending anything.
        feedback.findViewById(R.id.rl_feedback_save).performClick();
        assertSnackbar(feedback, R.string.enter_your_comments);
        ((EditText) feedback.findViewById(R.id.et_comments)).setText("The bus came early");
        feedback.findViewById(R.id.rl_feedback_save).performClick();
        // The snackbar text comes from the server's answer to the feedback post.
        assertSnackbar(feedback, "Thank you for your feedback");
    }

    @Test
    public void helpLineShowsAndSavesTheContactsAndShowsSavedOnesOffline() {
        HelpLine helpLine = Robolectric.buildActivity(HelpLine.class).setup().get();
        waitFor(() -> text(helpLine, R.id.tv_phone).equals("080-41234567"));
        assertEquals("9812345670", text(helpLine, R.id.tv_mobile));
        assertEquals("transport@example.com", text(helpLine, R.id.tv_email));
        assertTrue(text(helpLine, R.id.helplinetext).startsWith("Transport office"));
        // The second screen is built offline. It still shows the phone number the first screen
        // loaded, so the contacts were saved locally, and it also shows the offline snackbar.
        disconnect();
        HelpLine offline = Robolectric.buildActivity(HelpLine.class).setup().get();
        assertEquals("080-41234567", text(offline, R.id.tv_phone));
        assertSnackbar(offline, R.string.please_check_your_internet_connection);
    }

    @Test
    public void helpLineDialsAfterThePermissionAndMailsByIntent() {
        HelpLine helpLine = Robolectric.buildActivity(HelpLine.class).setup().get();
        waitFor(() -> !text(helpLine, R.id.tv_phone).isEmpty());
        helpLine.findViewById(R.id.ll_phone).performClick();
        // The first tap on the phone row asks for CALL_PHONE rather than dialling.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(helpLine).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is recorded on the app, and the permission result is delivered by hand with
        // request code 1.
        helpLine.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI keeps a space after "tel:".
        assertEquals("tel: 080-41234567", call.getDataString());
        helpLine.findViewById(R.id.ll_mobile).performClick();
        // With the permission already held, tapping the mobile row dials straight away.
        assertEquals("tel: 9812345670", nextStarted().getDataString());
        helpLine.findViewById(R.id.ll_email).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("transport@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void legalShowsTheServersText() {
        Legal legal = Robolectric.buildActivity(Legal.class).setup().get();
        assertEquals(app.getString(R.string.trip_legal), text(legal, R.id.tv_header_title));
        waitFor(() -> text(legal, R.id.tv_legal).contains("Terms of use"));
        // The server's HTML markup is rendered, not shown as literal tags.
        assertFalse(text(legal, R.id.tv_legal).contains("<h3>"));
    }
}
