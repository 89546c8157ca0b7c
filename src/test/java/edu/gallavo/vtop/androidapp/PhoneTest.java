package edu.gallavo.vtop.androidapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import campus.CampusServer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;

import edu.gallavo.vtop.androidapp.activity.MainActivity;

import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A phone set up as a real one (Play Store install, network, storage permission) beside the stub campus server. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected Application app;
    protected CampusServer server;
    protected Path data;
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = Files.createTempFile("students", ".txt");
        Files.copy(Paths.get("stubs/campus/students.txt"), data, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = CampusServer.start(data);
        System.setProperty("campus.url", server.url());
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ModelRoomDatabase.setInstance(null);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        out = System.out;
        System.setOut(new PrintStream(console, true));
    }

    @After
    public void tearDownPhone() {
        System.setOut(out);
        server.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("VITianAnd", 0);
    }

    /** Runs the main looper until the condition holds; background threads and the server work meanwhile. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** MainActivity up to the sign-in button, then Google's answer handed in as the RC_SIGN_IN result. */
    protected MainActivity signIn(String idToken) throws InterruptedException {
        prefs().edit().putString("token", "fcm-1").apply();
        return signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), idToken);
    }

    protected MainActivity signIn(MainActivity a, String idToken) throws InterruptedException {
        ViewGroup button = a.findViewById(R.id.signInButton);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.getChildAt(0).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.zaa("1", idToken, "s@x", "S", "S", "T", null, 9999999999L, "obf", new HashSet<>())));
        return a;
    }

    /** The OTP the stub server printed last for this student, as a text message would bring it. */
    protected String otpFor(String regNo) {
        Matcher m = Pattern.compile("OTP for " + regNo + ": (\\d{6})").matcher(console.toString());
        String otp = null;
        while (m.find()) otp = m.group(1);
        return otp;
    }
}
