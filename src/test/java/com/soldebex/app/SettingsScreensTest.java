/*
 * Robolectric tests of the settings screens that the home drawer leads to: the notification
 * switch, the options closed to an add-on guardian, and the forms for emergency contacts, roster
 * entries, add-on guardians and detail change requests. The helpers chain screens by passing the
 * intent each click started to open, so a test walks home, then settings, then a form, then the
 * list that follows it. Each form test saves with the required fields missing one at a time and
 * checks the snackbar each gap gives. It then fills the form and saves it. List screens are
 * checked through their RecyclerView adapters, polled with waitFor until the expected count
 * appears.
 */
package com.soldebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.soldebex.app.model.Student;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.HomeActivity;
import com.soldebex.app.view.drawer.activity.Settings;
import com.soldebex.app.view.settings.AddOnUsers;
import com.soldebex.app.view.settings.DetailChangeRequest;
import com.soldebex.app.view.settings.EmergencyContactList;
import com.soldebex.app.view.settings.EmergencyContacts;
import com.soldebex.app.view.settings.ManageRoaster;
import com.soldebex.app.view.settings.RoasterHistory;
import com.soldebex.app.view.settings.UserList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SettingsScreensTest extends AppTestBase {

    /**
     * Each call selects the settings drawer item on a newly opened home screen and opens the
     * activity that the selection started.
     */
    private Settings settings() throws Exception {
        HomeActivity home = home();
        home.onNavigationItemSelected(drawerItem(home, R.id.nav_settings));
        return open(nextStarted());
    }

    /**
     * T is inferred from the caller's variable. If the option starts a different screen, the
     * mismatch shows as a ClassCastException where the caller assigns the result.
     */
    private <T extends Activity> T fromSettings(int option) throws Exception {
        settings().findViewById(option).performClick();
        return open(nextStarted());
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Saves the form, checks the server's message and opens the screen it goes on to. */
    private <T extends Activity> T afterSaving(Activity screen, int save, String message) throws Exception {
        screen.findViewById(save).performClick();
        assertSnackbar(screen, message);
        // The next started intent is read only after 1.5 s of main-looper time has run, so any
        // delayed move to the following screen has fired.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return open(nextStarted());
    }

    /**
     * The list must already have an adapter set, since its item count is read straight from the
     * adapter.
     */
    private int listed(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void notificationSwitchShowsAndKeepsTheSavedState() throws Exception {
        Switch notifications = settings().findViewById(R.id.sw_notification);
        // The switch opens checked, which is the state the later assertion on a fresh screen
        // compares against.
        assertTrue(notifications.isChecked());
        notifications.setChecked(false);
        // The session is checked right after setChecked, so the switch's listener must store the
        // new state synchronously.
        assertFalse(SessionManager.instance.isNotificationsEnabled());
        // A second Settings, built directly rather than through home, must read the stored state
        // back and show the switch unchecked.
        Settings again = Robolectric.buildActivity(Settings.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.sw_notification)).isChecked());
    }

    @Test
    public void addOnGuardianRoleGreysAndClosesTheOwnersOptions() {
        // Gson's fromJson(String) parses leniently, so the unquoted keys and single-quoted values
        // here are accepted; the role add_on is what closes the owner's options.
        SessionManager.instance.setSelectedStudent(new Gson().fromJson("{id:'21',name:'Meera Nair',userRole:'add_on'}", Student.class));
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // Each of the three owner-only options must be shown in the underline colour and start
        // nothing when clicked.
        for (int option : new int[]{R.id.tv_add_on_guardians, R.id.tv_emergency_contacts, R.id.tv_manage_roaster}) {
            assertEquals(app.getColor(R.color.underline), ((TextView) settings.findViewById(option)).getCurrentTextColor());
            settings.findViewById(option).performClick();
            assertNull(nextStarted());
        }
        // The detail change request stays open to an add-on guardian and must start its own
        // screen.
        settings.findViewById(R.id.tv_detail_change_request).performClick();
        assertEquals(DetailChangeRequest.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void emergencyContactIsCheckedSavedListedAndCalled() throws Exception {
        EmergencyContacts form = fromSettings(R.id.tv_emergency_contacts);
        form.findViewById(R.id.rl_ec_save).performClick();
        assertSnackbar(form, R.string.enter_first_name);
        // The first name is filled first, so the same save click now stops at the last name.
        type(form, R.id.et_ec_first_name, "Anita");
        form.findViewById(R.id.rl_ec_save).performClick();
        assertSnackbar(form, R.string.enter_last_name);
        type(form, R.id.et_ec_last_name, "Rao");
        // An 8-digit number must be refused with enter_valid_no, and the 10-digit one typed next
        // is accepted.
        type(form, R.id.et_ec_mobile_no, "99887766");
        form.findViewById(R.id.rl_ec_save).performClick();
        assertSnackbar(form, R.string.enter_valid_no);
        type(form, R.id.et_ec_mobile_no, "9988776655");
        EmergencyContactList list = afterSaving(form, R.id.rl_ec_save, "Emergency contact saved");
        waitFor(() -> listed(list, R.id.rv_contact_list) == 1);
        // Calling the first contact must first ask for CALL_PHONE, so no dial intent exists yet.
        list.callContact(0);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the test grants the
        // permission and delivers the result by hand, using request code 1, which the screen must
        // be expecting.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The dial intent's data has a space after "tel:", and that exact string is asserted.
        assertEquals("tel: 9988776655", nextStarted().getDataString());
    }

    @Test
    public void emptyListsSaySo() throws Exception {
        // home() runs first, as in the other tests, and the three list screens are then built
        // directly rather than reached from settings. Each must end up showing its own empty-list
        // text.
        home();
        EmergencyContactList contacts = Robolectric.buildActivity(EmergencyContactList.class).setup().get();
        waitFor(() -> text(contacts, R.id.tv_no_emergency_found).equals(app.getString(R.string.no_emergency_contact)));
        UserList users = Robolectric.buildActivity(UserList.class).setup().get();
        waitFor(() -> text(users, R.id.tv_no_user_found).equals(app.getString(R.string.no_user_contact)));
        RoasterHistory roasters = Robolectric.buildActivity(RoasterHistory.class).setup().get();
        waitFor(() -> text(roasters, R.id.tv_no_roaster_found).equals(app.getString(R.string.no_roaster_found)));
    }

    @Test
    public void rosterEntryIsCheckedSavedAndListed() throws Exception {
        ManageRoaster form = fromSettings(R.id.tv_manage_roaster);
        form.findViewById(R.id.rl_roaster_save).performClick();
        // Position 0 of the spinner does not count as a choice; selecting position 1 clears this
        // error.
        assertSnackbar(form, R.string.please_select_cancellation);
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1);
        // The spinner delivers its selection through the main looper, so the looper is idled
        // before saving again.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.rl_roaster_save).performClick();
        assertSnackbar(form, R.string.select_start_date);
        // The end-date field refuses to open until a start date is set.
        form.findViewById(R.id.et_end_date).performClick();
        assertSnackbar(form, R.string.please_select_start_date_first);
        form.findViewById(R.id.et_start_date).performClick();
        // onDateSet is called directly with a null picker, once after the start field was clicked
        // and once after the end field. The form therefore has to remember which field opened the
        // picker. The month is zero-based, so Calendar.JANUARY is 0.
        form.onDateSet(null, 2027, Calendar.JANUARY, 20);
        form.findViewById(R.id.rl_roaster_save).performClick();
        assertSnackbar(form, R.string.please_select_end_date_first);
        form.findViewById(R.id.et_end_date).performClick();
        // The end picker's minimum date must be the chosen start date, day 20, so no end date
        // before the start can be picked.
        DatePickerDialog endPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(endPicker.getDatePicker().getMinDate());
        assertEquals(20, start.get(Calendar.DAY_OF_MONTH));
        form.onDateSet(null, 2027, Calendar.JANUARY, 22);
        form.findViewById(R.id.rl_roaster_save).performClick();
        assertSnackbar(form, R.string.please_select_desc);
        type(form, R.id.et_desc, "Family trip");
        RoasterHistory history = afterSaving(form, R.id.rl_roaster_save, "Roaster saved");
        waitFor(() -> listed(history, R.id.rv_roaster_history) == 1);
        RecyclerView list = history.findViewById(R.id.rv_roaster_history);
        // The looper is idled so the RecyclerView lays out its rows; until then
        // findViewHolderForAdapterPosition(0) gives null.
        ShadowLooper.idleMainLooper();
        TextView dates = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_roaster_dates);
        // Rows show both dates as dd/MM/yyyy joined by " to ": January 20 and 22 of 2027 become
        // "20/01/2027 to 22/01/2027".
        assertEquals("20/01/2027 to 22/01/2027", dates.getText().toString());
    }

    @Test
    public void addOnGuardianIsCheckedSavedAndListed() throws Exception {
        AddOnUsers form = fromSettings(R.id.tv_add_on_guardians);
        // Only the empty-first-name check is exercised here; all three fields are then filled in
        // one go before saving.
        form.findViewById(R.id.rl_au_save).performClick();
        assertSnackbar(form, R.string.enter_first_name);
        type(form, R.id.et_au_first_name, "Lakshmi");
        type(form, R.id.et_au_last_name, "Sharma");
        type(form, R.id.et_au_mobile_no, "9447001122");
        UserList users = afterSaving(form, R.id.rl_au_save, "Add-on guardian saved");
        waitFor(() -> listed(users, R.id.rv_user_list) == 1);
    }

    @Test
    public void changeRequestNeedsTextAndShowsTheServersAnswer() throws Exception {
        DetailChangeRequest form = fromSettings(R.id.tv_detail_change_request);
        form.findViewById(R.id.rl_change_request_save).performClick();
        assertSnackbar(form, R.string.enter_change_request);
        // A change request leads to no further screen, so the server's message is checked on the
        // same form.
        type(form, R.id.et_change_request, "New address: 5 Hill Road");
        form.findViewById(R.id.rl_change_request_save).performClick();
        assertSnackbar(form, "Change request sent");
    }
}
