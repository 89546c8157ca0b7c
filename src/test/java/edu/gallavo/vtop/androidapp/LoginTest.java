/*
 * Robolectric tests of the Login screen against the server fixture. They cover the password step,
 * the OTP step, error texts, retry after a network failure and the theme 5 icon. send clicks and
 * treats the dummyLogin overlay hiding again as the reply being handled. passwordLogin opens the
 * status 0 step. otpStep passes it with the correct password and builds the status 1 step from the
 * intent that gets started.
 */
package edu.gallavo.vtop.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import edu.gallavo.vtop.androidapp.activity.Login;
import edu.gallavo.vtop.androidapp.activity.MainActivity;
import edu.gallavo.vtop.androidapp.activity.NavMenu;
import edu.gallavo.vtop.androidapp.localDB.LocalUser;
import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import mobile.client.app.core.model.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends PhoneTest {
    /**
     * Expected after the third wrong password, not before it.
     */
    private static final String LOCKED = "Your account is locked. kindly try to login after 4 hours";

    private Login build(Intent intent) {
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks the button and waits until the reply has been handled (the overlay is hidden again). */
    private void send(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // The overlay must be up right after the click, so send suits only clicks that really
        // start a request.
        assertEquals(View.VISIBLE, a.findViewById(R.id.dummyLogin).getVisibility());
        waitFor(() -> a.findViewById(R.id.dummyLogin).getVisibility() == View.GONE);
    }

    private Login passwordLogin() {
        LoginModel m = new LoginModel();
        m.url = server.url() + "app/rest/mobileAppLogin";
        m.status = "0";
        m.fcmToken = "fcm-1";
        m.idToken = "id-1";
        return build(new Intent(app, Login.class).putExtra("model", m));
    }

    /** Signs in with the right password and builds the OTP-mode Login the app starts. */
    private ActivityController<Login> otpStep(Login login) throws InterruptedException {
        type(login, R.id.user, "21BCE1001");
        type(login, R.id.pwd, "Asha@123");
        login.findViewById(R.id.signIn).performClick();
        // The login reply is asynchronous, so the test waits until a start has been recorded and
        // then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("1", next.<LoginModel>getParcelableExtra("model").status);
        return Robolectric.buildActivity(Login.class, next).setup();
    }

    @Test
    public void googleSignInThenPasswordAndOtpOpensNavMenu() throws Exception {
        MainActivity main = signIn("id-token-1");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Signing in with the id token makes MainActivity start Login, and that intent then runs
        // the password step.
        ActivityController<Login> c = otpStep(build(shadowOf(main).getNextStartedActivity()));
        Login otp = c.get();
        View submit = otp.findViewById(R.id.signIn);
        type(otp, R.id.otp, "12345");
        // Submit is enabled only by the code otpFor reports, not by the five digits 12345.
        assertFalse(submit.isEnabled());
        type(otp, R.id.otp, otpFor("21BCE1001"));
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals(NavMenu.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        // The login reply's name and hostel flag must end up in the shared prefs.
        assertEquals("Asha Raman", prefs().getString("name", null));
        assertTrue(prefs().getBoolean("isHostel", false));
        // The main row's payload is the login URL and the register number joined by a bar.
        String row = server.url() + "app/rest/mobileAppLogin|21BCE1001";
        waitFor(() -> {
            // The DAO runs on a pool thread through supplyAsync because Room refuses the main
            // thread; join hands the row back.
            LocalUser u = CompletableFuture.supplyAsync(() -> ModelRoomDatabase.Companion.getDatabase(app).getModelDao().getByUserKey("main")).join();
            return u != null && u.getPayload().equals(row);
        });
        c.destroy();
        // Three minutes is past the countdown that reveals resend in the other OTP test. After
        // destroy, resend must stay hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.GONE, otp.findViewById(R.id.resend).getVisibility());
    }

    @Test
    public void themeFiveShowsUserIcon() {
        prefs().edit().putInt("color", 5).apply();
        Drawable icon = ((EditText) passwordLogin().findViewById(R.id.user)).getCompoundDrawables()[0];
        assertEquals(R.drawable.ic_user, shadowOf(icon).getCreatedFromResId());
    }

    @Test
    public void passwordStepMarksEmptyFieldsWrongPasswordAndLock() throws Exception {
        Login login = passwordLogin();
        type(login, R.id.user, "21BCE1001");
        login.findViewById(R.id.signIn).performClick();
        // With the password blank nothing is sent: no overlay appears, and both layouts carry an
        // error.
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.dummyLogin).getVisibility());
        assertNotNull(((TextInputLayout) login.findViewById(R.id.userLayout)).getError());
        assertNotNull(((TextInputLayout) login.findViewById(R.id.pwdLayout)).getError());
        type(login, R.id.pwd, "wrong");
        // Three wrong attempts in a row: the first sets Incorrect Password, the second keeps
        // errorText hidden, and the third shows the lock text.
        send(login, R.id.signIn);
        assertEquals("Incorrect Password", ((TextInputLayout) login.findViewById(R.id.pwdLayout)).getError().toString());
        send(login, R.id.signIn);
        assertNotEquals(View.VISIBLE, login.findViewById(R.id.errorText).getVisibility());
        send(login, R.id.signIn);
        assertEquals(View.VISIBLE, login.findViewById(R.id.errorText).getVisibility());
        assertEquals(LOCKED, text(login, R.id.errorText));
    }

    @Test
    public void networkFailureOffersRetryThatResends() throws Exception {
        Login login = passwordLogin();
        type(login, R.id.user, "21BCE1001");
        type(login, R.id.pwd, "Asha@123");
        server.stop();
        // The server is down, so the reply fails and the try_again dialog appears.
        send(login, R.id.signIn);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.try_again), shadowOf(retry).getMessage().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ok resends, and with the server still down another failure dialog replaces this one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != retry);
    }

    @Test
    public void otpStepWrongCodeExpiryAndResend() throws Exception {
        Login otp = otpStep(passwordLogin()).get();
        String first = otpFor("21BCE1001");
        // Picks a code that is sure to differ from the issued one.
        type(otp, R.id.otp, first.equals("000000") ? "111111" : "000000");
        send(otp, R.id.signIn);
        assertEquals("The OTP you entered is wrong. Please try again.", text(otp, R.id.errorText));

        // Running the main looper three minutes ahead ends the OTP countdown: submit turns off,
        // resend appears and errorText clears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(otp.findViewById(R.id.signIn).isEnabled());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.resend).getVisibility());
        waitFor(() -> text(otp, R.id.errorText).isEmpty());

        // Counts the markers in the console text; one resend must add exactly one.
        int sent = console.toString().split("OTP for 21BCE1001").length;
        send(otp, R.id.resend);
        assertEquals(sent + 1, console.toString().split("OTP for 21BCE1001").length);
        assertEquals("OTP sent to your registered mobile.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The timer text is mm:ss, so string order matches time order. For example, 02:59 passes
        // and 02:49 fails, which shows the countdown restarted.
        assertTrue(text(otp, R.id.timerText).compareTo("02:50") > 0);
    }
}
