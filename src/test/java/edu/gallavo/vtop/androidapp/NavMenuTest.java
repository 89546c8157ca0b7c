package edu.gallavo.vtop.androidapp;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static edu.gallavo.vtop.androidapp.R.id.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import edu.gallavo.vtop.androidapp.activity.MainActivity;
import edu.gallavo.vtop.androidapp.activity.NavMenu;
import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase;
import edu.gallavo.vtop.androidapp.util.NoSwipeBehavior;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import mobile.client.app.core.model.LoginModel;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import vitian.android.app.core.fragment.*;

public class NavMenuTest extends PhoneTest {
    private final Map<String, String> pages = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        for (String l : Files.readAllLines(data)) {
            String[] f = l.split("\t");
            if (f[0].equals("page") && f[1].equals("21BCE1001")) pages.put(f[2], f[3]);
        }
        prefs().edit().putString("name", "Asha Raman").apply();
    }

    private ActivityController<NavMenu> start() {
        LoginModel m = new LoginModel();
        m.url = server.url() + "app/rest/mobileAppLogin";
        m.regNo = "21BCE1001"; m.fcmToken = "fcm-1"; m.idToken = "id-token-1";
        return Robolectric.buildActivity(NavMenu.class, new Intent(app, NavMenu.class).putExtra("model", m)).setup();
    }

    private static String web(Fragment f) {
        ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) f.requireView().findViewById(R.id.portalWeb)).getLastLoadDataWithBaseURL();
        return d == null ? null : d.data;
    }

    private String[] row(String page) {
        try (Cursor c = ModelRoomDatabase.Companion.getDatabase(app).getOpenHelper().getReadableDatabase()
                .query("SELECT content, date FROM class_info WHERE page = ?", new Object[] {page})) {
            return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1)} : null;
        }
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), type);
            if (r != null) return r;
        }
        return null;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void pick(NavMenu a, int id) {
        ((NavigationView) a.findViewById(R.id.navView)).getMenu().performIdentifierAction(id, 0);
    }

    // The host draws no frames: settle the drawer by hand.
    private static boolean closes(DrawerLayout d) {
        for (int i = 0; i < 50 && d.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            d.computeScroll();
        }
        return !d.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void startScreenAndOfflineCopy() throws Exception {
        NavMenu a = start().get();
        assertEquals("Asha Raman", ((TextView) a.findViewById(R.id.nameView)).getText().toString());
        Fragment tt = a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(tt instanceof TimeTableFragment);
        waitFor(() -> pages.get("TimeTable6").equals(web(tt)) && row("TimeTable6") != null);
        String[] stored = row("TimeTable6");
        assertEquals(pages.get("TimeTable6"), stored[0]);
        assertTrue(stored[1].matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));

        prefs().edit().putBoolean("isNetwork", false).apply();
        NavMenu off = start().get();
        Fragment ot = off.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        waitFor(() -> find(ot.requireView(), Snackbar.SnackbarLayout.class) != null);
        assertEquals(stored[0], web(ot));
        View bar = find(ot.requireView(), Snackbar.SnackbarLayout.class);
        assertTrue(((TextView) find(bar, TextView.class)).getText().toString().contains(stored[1]));
        assertTrue(((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior() instanceof NoSwipeBehavior);

        pick(off, R.id.nav_contact);
        idle();
        TextView msg = off.getSupportFragmentManager().findFragmentByTag("Contact").requireView().findViewById(R.id.portalMessage);
        waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("No offline copy of this page is stored.", msg.getText().toString());
    }

    @Test
    public void everyMenuItemOpensItsPageAndBackPops() throws Exception {
        Object[][] items = {
            {nav_time_table, "TimeTable0"}, {nav_course_page, "TimeTable1"}, {nav_exam_schedule, "TimeTable2"},
            {nav_hostel_leave, "TimeTable3"}, {nav_grade_view, "TimeTable4"}, {nav_new_grade_view, "TimeTable5"},
            {nav_biometric_logs, "MenuExtension1"}, {nav_academic_calendar, "MenuExtension3"},
            {nav_calculator, "MenuExtension8"}, {nav_receipts, "MenuExtension11"}, {nav_proctor_msg, "MenuExtension18"},
            {nav_cls_msg, "ClassMessage"}, {nav_profile, "Profile0"}, {nav_proctor, "Profile1"},
            {nav_feedback, "Profile2"}, {nav_hostels, "Profile5"}, {nav_faculty_details, "Faculty0"},
            {nav_my_facullties, "Faculty1"}, {nav_digital, "Faculty3"}, {nav_contact, "Contact"},
            {nav_spotlight, "Spotlight"}};
        NavMenu a = start().get();
        FragmentManager fm = a.getSupportFragmentManager();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        for (Object[] it : items) {
            String page = (String) it[1];
            drawer.openDrawer(GravityCompat.START, false);
            pick(a, (Integer) it[0]);
            idle();
            Fragment f = fm.findFragmentById(android.R.id.content);
            assertTrue(page.startsWith(f.getTag()) && f.getClass().getSimpleName().equals(f.getTag() + "Fragment"));
            waitFor(() -> pages.get(page).equals(web(f)));
            assertTrue(closes(drawer));
            drawer.openDrawer(GravityCompat.START, false);
            a.onBackPressed();
            assertTrue(closes(drawer));
            assertEquals(1, fm.getBackStackEntryCount());
            a.onBackPressed();
            idle();
            assertEquals(0, fm.getBackStackEntryCount());
        }
    }

    @Test
    public void themePickIsKeptAndRecreates() throws Exception {
        ActivityController<NavMenu> c = start();
        NavMenu a = c.get();
        pick(a, R.id.nav_theme);
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("ThemePage");
        assertTrue(f instanceof ThemeFragment);
        ((ViewGroup) f.requireView()).getChildAt(2).performClick();
        idle();
        assertEquals(3, prefs().getInt("color", 0));
        assertNotSame(a, c.get());
        View header = ((NavigationView) c.get().findViewById(R.id.navView)).getHeaderView(0);
        assertEquals(app.getColor(R.color.colorPrimary3), ((ColorDrawable) header.getBackground()).getColor());
    }

    @Test
    public void logoutClearsDataAndHandsOverToMain() throws Exception {
        NavMenu a = start().get();
        waitFor(() -> row("TimeTable6") != null);
        pick(a, R.id.nav_logout);
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.indicator).getVisibility());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        String logout = app.getString(R.string.action_logout);
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        assertEquals(logout, i.getStringExtra(logout));
        assertNull(row("TimeTable6"));
    }
}
