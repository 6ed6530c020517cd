/*
 * Robolectric tests of signing in. They cover the splash screen's routing, the checks on the phone
 * number, the six-box verification code screen with its countdown, and the choice offered once the
 * code is verified. The code the server sent is read back through server.sentOtp, so the right
 * code and a wrong one can both be typed. The sign-in state is judged by SessionManager's stored
 * guardian mobile, which must stay empty until the correct code is entered.
 */
package com.soldebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.HomeActivity;
import com.soldebex.app.view.Splash;
import com.soldebex.app.view.Subscription;
import com.soldebex.app.view.registration.EnterPhoneNumber;
import com.soldebex.app.view.registration.OTPVerified;
import com.soldebex.app.view.registration.VerificationCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SignInTest extends AppTestBase {

    /**
     * The main looper is run for Constants.splashDelay so the splash screen's delayed start fires;
     * the class name of the activity it started is returned.
     */
    private String splashTarget() {
        Robolectric.buildActivity(Splash.class).setup();
        ShadowLooper.idleMainLooper(Constants.splashDelay, TimeUnit.MILLISECONDS);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void splashSendsNewUserToPhoneEntryAndSignedInGuardianHome() {
        assertEquals(EnterPhoneNumber.class.getName(), splashTarget());
        // Once a guardian mobile is stored in the session, the same splash sends the user home
        // instead.
        SessionManager.instance.setGuardianMobile(GUARDIAN);
        assertEquals(HomeActivity.class.getName(), splashTarget());
    }

    private EnterPhoneNumber enterNumber(String number) {
        EnterPhoneNumber screen = Robolectric.buildActivity(EnterPhoneNumber.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone_no)).setText(number);
        screen.findViewById(R.id.rl_send_otp).performClick();
        return screen;
    }

    @Test
    public void phoneEntryChecksLengthAndConnection() {
        // A 5-digit number is refused before any network check. After disconnect(), a valid number
        // gives the connection message instead.
        assertSnackbar(enterNumber("98765"), R.string.enter_valid_no);
        disconnect();
        assertSnackbar(enterNumber(GUARDIAN), R.string.please_check_your_internet_connection);
    }

    @Test
    public void phoneEntryAsksTheServer() {
        // For an unregistered number the server's own message reaches the snackbar.
        assertSnackbar(enterNumber("9000000000"), "This mobile number is not registered");
        EnterPhoneNumber screen = enterNumber(GUARDIAN);
        // On success the phone screen finishes and passes the number on in the "phoneNumber"
        // extra.
        waitFor(screen::isFinishing);
        Intent next = nextStarted();
        assertEquals(VerificationCode.class.getName(), next.getComponent().getClassName());
        assertEquals(GUARDIAN, next.getStringExtra("phoneNumber"));
    }

    @Test
    public void refusedConnectionReachesOnError() {
        // With the server stopped the connection is refused, and that failure must give the same
        // message as having no network.
        server.stop();
        assertSnackbar(enterNumber(GUARDIAN), R.string.please_check_your_internet_connection);
    }

    private void typeCode(VerificationCode screen, String code) {
        // One digit goes into each box in order, and boxes past the code's length are cleared;
        // "123" leaves the last three boxes empty.
        int[] ids = {R.id.et_one, R.id.et_two, R.id.et_three, R.id.et_four, R.id.et_five, R.id.et_six};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
        screen.findViewById(R.id.rl_verify).performClick();
    }

    @Test
    public void verificationCodeSignsInOnlyWithTheSentCode() throws Exception {
        VerificationCode screen = open(new Intent(app, VerificationCode.class).putExtra("phoneNumber", GUARDIAN));
        waitFor(() -> server.sentOtp(GUARDIAN) != null);
        String code = server.sentOtp(GUARDIAN);
        typeCode(screen, "123");
        assertSnackbar(screen, R.string.invalid_code);
        // The first digit is raised by one modulo 10, so "409183" becomes "509183" and a leading 9
        // becomes 0. The result is a six-digit code that differs from the sent one only in its
        // first digit.
        String wrong = (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
        typeCode(screen, wrong);
        assertNull(nextStarted());
        // A wrong code must leave the session without a guardian mobile and start nothing.
        assertTrue(SessionManager.instance.getGuardianMobile().isEmpty());
        typeCode(screen, code);
        assertEquals(OTPVerified.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(GUARDIAN, SessionManager.instance.getGuardianMobile());
    }

    @Test
    public void closingTheCodeScreenStopsItsCountdown() throws Exception {
        // An unregistered number makes the screen show an AlertDialog, and its positive button
        // must finish the screen.
        ActivityController<VerificationCode> controller = Robolectric.buildActivity(VerificationCode.class,
                new Intent(app, VerificationCode.class).putExtra("phoneNumber", "9000000000")).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Real time passes through Thread.sleep, and the looper is idled after each sleep so
        // anything posted meanwhile runs. The countdown text read after destroy must be unchanged
        // 1.5 s later.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        String left = text(controller.get(), R.id.tv_otp_time);
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertEquals(left, text(controller.get(), R.id.tv_otp_time));
    }

    @Test
    public void codeDigitsMoveFocusAsTypedAndDeleted() throws Exception {
        VerificationCode screen = open(new Intent(app, VerificationCode.class).putExtra("phoneNumber", GUARDIAN));
        EditText one = screen.findViewById(R.id.et_one), two = screen.findViewById(R.id.et_two);
        // Typing a digit moves focus to the next box, and clearing a box moves it back to the one
        // before.
        one.setText("4");
        assertTrue(two.isFocused());
        two.setText("2");
        two.setText("");
        assertTrue(one.isFocused());
    }

    @Test
    public void otpVerifiedOffersLaterAndContinue() {
        OTPVerified screen = Robolectric.buildActivity(OTPVerified.class).setup().get();
        screen.findViewById(R.id.rl_continue).performClick();
        assertEquals(Subscription.class.getName(), nextStarted().getComponent().getClassName());
        // "Later" goes home and also finishes this screen, while "continue" leads to Subscription.
        screen.findViewById(R.id.tv_later).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        View subscription = Robolectric.buildActivity(Subscription.class).setup().get().findViewById(android.R.id.content);
        assertTrue(subscription.isShown());
    }
}
