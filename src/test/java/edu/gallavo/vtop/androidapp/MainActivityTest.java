/*
 * Robolectric tests of MainActivity's start-up routes. They cover device refusals, an offline
 * start from the stored main row, which screen a remote login status opens, retry after a failed
 * reply, the update stop and the logout extra. Helpers read the latest dialog, run DAO calls on
 * the AsyncTask pool and wait for the next started activity while checking its class. post and
 * bind talk to the server fixture directly.
 */
package edu.gallavo.vtop.androidapp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static mobile.client.app.core.api.ApplicationConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;

import campus.CampusServer;


import edu.gallavo.vtop.androidapp.activity.Login;
import edu.gallavo.vtop.androidapp.activity.MainActivity;
import edu.gallavo.vtop.androidapp.activity.NavMenu;
import edu.gallavo.vtop.androidapp.localDB.LocalUser;
import edu.gallavo.vtop.androidapp.localDB.ModelDao;
import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import mobile.client.app.core.model.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PhoneTest {
    /**
     * The refusal text for an install not made by the store and for an emulator build.
     */
    private static final String PLAY = "Please Download This Mobile Application from Play Store";

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message() {
        return dialog() == null ? null : String.valueOf(shadowOf(dialog()).getMessage());
    }

    private <T> T db(Callable<T> c) {
        try {
            FutureTask<T> f = new FutureTask<>(c); // Room refuses the main thread
            AsyncTask.THREAD_POOL_EXECUTOR.execute(f);
            // get blocks the test thread until the task ends, and any failure is rethrown wrapped.
            return f.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ModelDao dao() {
        return ModelRoomDatabase.Companion.getDatabase(app).getModelDao();
    }

    private String payload() {
        LocalUser u = db(() -> dao().getByUserKey("main"));
        return u == null ? null : u.getPayload();
    }

    private Intent started(Activity a, Class<?> screen) throws InterruptedException {
        // getNextStartedActivity consumes the intent, so the next call sees the following start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private boolean signInShown(Activity a) {
        return a.findViewById(R.id.signInButton).getVisibility() == View.VISIBLE;
    }

    private void post(String token, String action, String key, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "app/rest/mobileAppLogin").openConnection();
        c.setRequestMethod("POST");
        // The constants go out raw as header names. ThemeHelper.decrypt returns its input, so they
        // match what the app sends.
        c.setRequestProperty(encryptionTagEncrypted, action);
        c.setRequestProperty(encryptionTagIdToken, token);
        c.setRequestProperty(getEncryptionTagUser, "21BCE1001");
        c.setRequestProperty(key, value);
        c.getInputStream().readAllBytes();
    }

    /** Binds the id token to 21BCE1001 as a password + OTP login would. */
    private void bind(String token) throws Exception {
        // The form value is percent-encoded, so the at sign is sent as %40.
        post(token, encryptionTagLogin, encryptedPwdLogin, "Asha%40123");
        post(token, encryptionOtpFirst, otpText, otpFor("21BCE1001"));
    }

    @Test
    public void deviceChecksRefuseInOrder() throws Exception {
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setFingerprint("generic/sdk/x");
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
        // Test keys, an emulator fingerprint and no installer all apply at once, yet the rooted
        // message comes first.
        start(null);
        assertEquals("Application will not function for Rooted device.", message());
        ShadowBuild.setTags("release-keys");
        start(null);
        assertEquals(PLAY, message());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The store installer is now set, but the fingerprint still starts with generic, so the
        // emulator check keeps the same refusal. Ok finishes the activity.
        MainActivity a = start(null);
        assertEquals(PLAY, message());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void offlineStartOpensStoredRowElseSaysNoneAndExitCloses() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start(null);
        // With no active network the local_data dialog comes first. Ok with no stored row then
        // gives first_time_local with Reload and Setting.
        assertEquals(app.getString(R.string.local_data), message());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.first_time_local).equals(message()));
        assertEquals("Reload", dialog().getButton(BUTTON_POSITIVE).getText());
        assertEquals("Setting", dialog().getButton(BUTTON_NEGATIVE).getText());

        db(() -> {
            // The payload splits at the bar into the model's url and regNo.
            dao().insert(new LocalUser("main", "http://u/x|21BCE1001", "d"));
            return null;
        });
        MainActivity a = start(null);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        LoginModel m = started(a, NavMenu.class).getParcelableExtra("model");
        assertEquals("http://u/x", m.url);
        assertEquals("21BCE1001", m.regNo);

        a = start(null);
        // The negative button opens NavMenu with Exit set, and such a NavMenu finishes during
        // create.
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        Intent exit = started(a, NavMenu.class);
        assertTrue(exit.getBooleanExtra("Exit", false));
        assertTrue(Robolectric.buildActivity(NavMenu.class, exit).create().get().isFinishing());
    }

    @Test
    public void remoteLoginStatusPicksScreen() throws Exception {
        String login = server.url() + "app/rest/mobileAppLogin";
        // An unbound id token lands on the password step at the login URL.
        LoginModel m = started(signIn("id-0"), Login.class).getParcelableExtra("model");
        assertEquals("0", m.status);
        assertEquals(login, m.url);

        bind("id-1");
        // Once bound, the same token goes straight to NavMenu and stores the main row.
        m = started(signIn("id-1"), NavMenu.class).getParcelableExtra("model");
        assertEquals("21BCE1001", m.regNo);
        waitFor(() -> (login + "|21BCE1001").equals(payload()));

        bind("id-2");
        MainActivity a = signIn("id-1");
        // Binding id-2 for the same user sends id-1 back to the sign-in button with the row
        // cleared. id-2 then signs in.
        waitFor(() -> signInShown(a) && payload() == null);
        started(signIn(a, "id-2"), NavMenu.class);
        waitFor(() -> (login + "|21BCE1001").equals(payload()));

        // Changing the password in the server data means the bound token no longer logs in, so
        // Login opens at status 0 with the alert extra.
        Files.writeString(data, Files.readString(data).replace("Asha@123", "Asha@999"));
        Intent i = started(signIn("id-2"), Login.class);
        assertEquals("show", i.getStringExtra("alert"));
        assertEquals("0", ((LoginModel) i.getParcelableExtra("model")).status);
    }

    @Test
    public void failedReplyRetriesAndNewVersionStopsLogin() throws Exception {
        server.stop();
        MainActivity a = signIn("id-0");
        waitFor(() -> app.getString(R.string.try_again).equals(message()));
        server = CampusServer.start(data);
        // The restarted server may use a new address. ApiClient rereads campus.url on each call,
        // so the retry reaches it.
        System.setProperty("campus.url", server.url());
        dialog().getButton(BUTTON_POSITIVE).performClick();
        started(a, Login.class);

        // Version 2 in the data beats the installed code, so the update dialog shows, the
        // indicator hides and no screen starts.
        Files.writeString(data, Files.readString(data).replace("version\t1", "version\t2"));
        MainActivity b = signIn("id-0");
        waitFor(() -> "A new version of the app is available.".equals(message()));
        assertEquals(View.GONE, b.findViewById(R.id.indicatorMain).getVisibility());
        assertNull(shadowOf(b).peekNextStartedActivity());
    }

    @Test
    public void logoutActionClearsIdTokenAndSignsOut() throws Exception {
        prefs().edit().putString("idToken", "id-1").apply();
        String logout = app.getString(R.string.action_logout);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra(logout, logout)).setup();
        // The logout extra clears idToken to an empty string and shows the sign-in button.
        waitFor(() -> signInShown(c.get()) && "Sign Out done.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString("idToken", null));
        prefs().edit().putString("idToken", "id-1").apply();
        // Recreating keeps the same intent, so the extra clears a freshly set token again.
        c.recreate();
        waitFor(() -> "".equals(prefs().getString("idToken", null)));
    }
}
