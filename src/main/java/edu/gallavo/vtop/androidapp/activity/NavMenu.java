/*
 * Hosts the main drawer screen. onCreate reads the saved theme index from the "VITianAnd"
 * preferences, applies the matching theme and colours, requires a LoginModel extra and places a
 * TimeTableFragment in the frame layout. Each drawer selection then builds a fragment carrying the
 * same model plus a selector int and adds it over the whole content area on the back stack. The
 * logout entry asks for confirmation and runs LogoutTask instead. The colour fields set in
 * onCreate are read later by updateColors, and findCachedViewById keeps looked-up views in a
 * lazily created map.
 */
package edu.gallavo.vtop.androidapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import edu.gallavo.vtop.androidapp.R;
import edu.gallavo.vtop.androidapp.localDB.LogoutTask;
import edu.gallavo.vtop.androidapp.localDB.ModelRoomDatabase;
import edu.gallavo.vtop.androidapp.util.ThemeHelper;
import edu.gallavo.vtop.androidapp.util.ToolDotProgress;

import java.util.HashMap;

import vitian.android.app.core.fragment.ClassMessageFragment;
import vitian.android.app.core.fragment.ContactFragment;
import vitian.android.app.core.fragment.FacultyFragment;
import vitian.android.app.core.fragment.MenuExtensionFragment;
import vitian.android.app.core.fragment.ProfileFragment;
import vitian.android.app.core.fragment.SpotlightFragment;
import vitian.android.app.core.fragment.ThemeFragment;
import vitian.android.app.core.fragment.TimeTableFragment;
import mobile.client.app.core.model.LoginModel;

public final class NavMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private NavigationView navView;
    private View headerLayout;
    private SharedPreferences sharedPreferences;
    /**
     * Theme index read from the "color" preference; 5 is the only value that changes the
     * background and switches drawer items to white.
     */
    private int colorIndex;
    /**
     * Colour resources chosen in onCreate from colorIndex; these defaults stay for index 0, 1 and
     * any value outside 0–5.
     */
    private int primaryColorRes = R.color.colorPrimary;
    private int backgroundColorRes = R.color.l_bg;
    /**
     * Login data received in the launching intent; every fragment opened here gets it under the
     * "model" key.
     */
    private LoginModel model;
    /**
     * Created on first use by findCachedViewById, keyed by view id.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first pair runs when the fragment is added, the second pair when the back stack pops
        // it.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        // Every fragment starts from this bundle, so all of them receive the model even when no
        // selector is added.
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        switch (item.getItemId()) {
            case R.id.nav_time_table: {
                Fragment timeTable = new TimeTableFragment();
                bundle.putInt("page", 0);
                timeTable.setArguments(bundle);
                transaction.add(android.R.id.content, timeTable, "TimeTable");
                break;
            }
            case R.id.nav_biometric_logs: {
                Fragment biometricLog = new MenuExtensionFragment();
                bundle.putInt("page", 1);
                biometricLog.setArguments(bundle);
                transaction.add(android.R.id.content, biometricLog, "MenuExtension");
                break;
            }
            case R.id.nav_cls_msg: {
                Fragment clsMsg = new ClassMessageFragment();
                clsMsg.setArguments(bundle);
                transaction.add(android.R.id.content, clsMsg, "ClassMessage");
                break;
            }
            // Course page, exam schedule, hostel leave and both grade views open the same
            // TimeTableFragment as the timetable entry; only the "page" value changes, 1 through 5
            // here against 0 for the timetable.
            case R.id.nav_course_page: {
                Fragment timeTable = new TimeTableFragment();
                bundle.putInt("page", 1);
                timeTable.setArguments(bundle);
                transaction.add(android.R.id.content, timeTable, "TimeTable");
                break;
            }
            case R.id.nav_exam_schedule: {
                Fragment timeTable = new TimeTableFragment();
                bundle.putInt("page", 2);
                timeTable.setArguments(bundle);
                transaction.add(android.R.id.content, timeTable, "TimeTable");
                break;
            }
            case R.id.nav_hostel_leave: {
                Fragment timeTable = new TimeTableFragment();
                bundle.putInt("page", 3);
                timeTable.setArguments(bundle);
                transaction.add(android.R.id.content, timeTable, "TimeTable");
                break;
            }
            case R.id.nav_grade_view: {
                Fragment timeTable = new TimeTableFragment();
                bundle.putInt("page", 4);
                timeTable.setArguments(bundle);
                transaction.add(android.R.id.content, timeTable, "TimeTable");
                break;
            }
            case R.id.nav_new_grade_view: {
                Fragment timeTable = new TimeTableFragment();
                bundle.putInt("page", 5);
                timeTable.setArguments(bundle);
                transaction.add(android.R.id.content, timeTable, "TimeTable");
                break;
            }
            // MenuExtensionFragment gets its own "page" values (1, 3, 8, 11, 18 across the
            // entries), separate from the TimeTableFragment ones: page 3 here and page 3 for
            // hostel leave go to different classes.
            case R.id.nav_academic_calendar: {
                Fragment menuExtension = new MenuExtensionFragment();
                bundle.putInt("page", 3);
                menuExtension.setArguments(bundle);
                transaction.add(android.R.id.content, menuExtension, "MenuExtension");
                break;
            }
            case R.id.nav_calculator:{
                Fragment menuExtension = new MenuExtensionFragment();
                bundle.putInt("page", 8);
                menuExtension.setArguments(bundle);
                transaction.add(android.R.id.content, menuExtension, "MenuExtension");
                break;
            }
            // ProfileFragment entries use the "stud" key instead of "page": 0 for profile, 1 for
            // proctor, 2 for feedback, 5 for hostels.
            case R.id.nav_profile: {
                Fragment profile = new ProfileFragment();
                bundle.putInt("stud", 0);
                profile.setArguments(bundle);
                transaction.add(android.R.id.content, profile, "Profile");
                break;
            }
            case R.id.nav_proctor: {
                Fragment profile = new ProfileFragment();
                bundle.putInt("stud", 1);
                profile.setArguments(bundle);
                transaction.add(android.R.id.content, profile, "Profile");
                break;
            }
            case R.id.nav_proctor_msg: {
                Fragment menuExtension = new MenuExtensionFragment();
                bundle.putInt("page", 18);
                menuExtension.setArguments(bundle);
                transaction.add(android.R.id.content, menuExtension, "MenuExtension");
                break;
            }
            case R.id.nav_feedback: {
                Fragment profile = new ProfileFragment();
                bundle.putInt("stud", 2);
                profile.setArguments(bundle);
                transaction.add(android.R.id.content, profile, "Profile");
                break;
            }
            case R.id.nav_hostels: {
                Fragment profile = new ProfileFragment();
                bundle.putInt("stud", 5);
                profile.setArguments(bundle);
                transaction.add(android.R.id.content, profile, "Profile");
                break;
            }
            // FacultyFragment uses the "faculty" key, and the values don't follow menu order: my
            // faculties gets 1, faculty details 0, digital 3.
            case R.id.nav_my_facullties: {
                Fragment facult = new FacultyFragment();
                bundle.putInt("faculty", 1);
                facult.setArguments(bundle);
                transaction.add(android.R.id.content, facult, "Faculty");
                break;
            }
            case R.id.nav_faculty_details: {
                Fragment facult = new FacultyFragment();
                bundle.putInt("faculty", 0);
                facult.setArguments(bundle);
                transaction.add(android.R.id.content, facult, "Faculty");
                break;
            }
            case R.id.nav_digital: {
                Fragment facult = new FacultyFragment();
                bundle.putInt("faculty", 3);
                facult.setArguments(bundle);
                transaction.add(android.R.id.content, facult, "Faculty");
                break;
            }
            // Contact, theme and spotlight take no selector, only the model.
            case R.id.nav_contact: {
                Fragment contact = new ContactFragment();
                contact.setArguments(bundle);
                transaction.add(android.R.id.content, contact, "Contact");
                break;
            }
            case R.id.nav_theme: {
                Fragment theme = new ThemeFragment();
                theme.setArguments(bundle);
                transaction.add(android.R.id.content, theme, "ThemePage");
                break;
            }
            case R.id.nav_spotlight: {
                Fragment spotlight = new SpotlightFragment();
                spotlight.setArguments(bundle);
                transaction.add(android.R.id.content, spotlight, "Spotlight");
                break;
            }
            case R.id.nav_receipts: {
                Fragment menuExtension = new MenuExtensionFragment();
                bundle.putInt("page", 11);
                menuExtension.setArguments(bundle);
                transaction.add(android.R.id.content, menuExtension, "MenuExtension");
                break;
            }
            // Logout adds nothing, so the transaction stays empty and no back stack entry is
            // pushed; the dialog decides what happens next.
            case R.id.nav_logout:
                showExitDialog();
                break;
        }
        // Guarded so an empty transaction (logout, or an id not handled above) doesn't push a
        // no-op entry that Back would then have to pop.
        if (!transaction.isEmpty()) transaction.addToBackStack(null);
        // Committing an empty transaction changes nothing on screen.
        transaction.commit();
        // The drawer closes for every item, logout included, so the exit dialog appears over the
        // closed drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return false;
    }

    /**
     * Asks for confirmation before logging out. "No" cancels through the shared
     * CancelClickListener; "Yes" shows the progress indicator and starts LogoutTask with this
     * activity and true.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to exit ?");
        // Non-cancelable: Back and outside touches don't dismiss it, so one of the two buttons
        // must be chosen.
        builder.setCancelable(false);
        builder.setNegativeButton("No", CancelClickListener.INSTANCE);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            // Looked up through the cache because the indicator lives in the activity layout, not
            // in the dialog.
            ToolDotProgress indicator = (ToolDotProgress) findCachedViewById(R.id.indicator);
            indicator.setVisibility(View.VISIBLE);
            new LogoutTask(NavMenu.this, true).execute();
        });
        AlertDialog alert = builder.create();
        alert.show();
        // getButton only returns buttons after show() has built the dialog, so the colours are set
        // here rather than on the builder.
        alert.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alert.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch with the "Exit" extra set to true finishes at once, before preferences, layout
        // or model are touched; the return keeps the rest of onCreate from running on a closing
        // activity.
        if (getIntent().hasExtra("Exit") && getIntent().getBooleanExtra("Exit", false)) {
            finish();
            return;
        }

        // With no stored value the index is 0, which maps to the default colours.
        sharedPreferences = getSharedPreferences("VITianAnd", Context.MODE_PRIVATE);
        colorIndex = sharedPreferences.getInt("color", 0);
        setTheme(ThemeHelper.Companion.getThemeResource(colorIndex));
        setContentView(R.layout.activity_nav_menu);

        // Example: a stored colour of 3 sets primaryColorRes to colorPrimary3 and leaves
        // backgroundColorRes as l_bg; only 5 also changes the background.
        switch (colorIndex) {
            case 0:
            case 1:
                primaryColorRes = R.color.colorPrimary;
                break;
            case 2:
                primaryColorRes = R.color.colorPrimary2;
                break;
            case 3:
                primaryColorRes = R.color.colorPrimary3;
                break;
            case 4:
                primaryColorRes = R.color.colorPrimary4;
                break;
            case 5:
                primaryColorRes = R.color.colorPrimary5;
                backgroundColorRes = R.color.d_bg;
                break;
        }

        ModelRoomDatabase.Companion.getDatabase(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState matches the icon
        // to the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navView = findViewById(R.id.navView);
        // Drawer selections route to onNavigationItemSelected above.
        navView.setNavigationItemSelectedListener(this);
        headerLayout = navView.getHeaderView(0);
        TextView nameView = headerLayout.findViewById(R.id.nameView);
        // Shows the stored name in the header, or an empty string if none was saved.
        nameView.setText(sharedPreferences.getString("name", ""));
        ImageView imageView = headerLayout.findViewById(R.id.imgView);

        updateColors();

        toolbar.setTitle("VITian - Time Table");

        // Both the extras bundle and its "model" entry are required: missing extras fail on
        // getParcelable, and the explicit throw below covers extras without a model.
        model = getIntent().getExtras().getParcelable("model");

        if (model == null) {
            throw new NullPointerException();
        }

        TextView noClassesImageMenu = (TextView) findCachedViewById(R.id.noClassesImageMenu);
        noClassesImageMenu.setVisibility(View.GONE);

        // The starting timetable goes into frameLayout with page 6 and without addToBackStack, so
        // it is the base screen: Back from it finishes the activity instead of leaving an empty
        // frame. Drawer fragments are later added above it in android.R.id.content.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        Fragment timeTable = new TimeTableFragment();
        bundle.putInt("page", 6);
        timeTable.setArguments(bundle);
        transaction.add(R.id.frameLayout, timeTable, "TimeTable");
        transaction.commit();
    }

    /**
     * Paints the header and menu background from the colour fields set in onCreate, then tints the
     * drawer items. Indices 0–4, and any index that matched no case, get primary-coloured items on
     * the default background. Index 5 gets a primary-coloured drawer with white icons and text.
     */
    private void updateColors() {
        headerLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), primaryColorRes));
        RelativeLayout menuBg = (RelativeLayout) findCachedViewById(R.id.menuBg);
        menuBg.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), backgroundColorRes));

        if (colorIndex != 5) {
            // All four entries hold the same colour, so icons look the same whatever state the
            // item is in.
            navView.setItemIconTintList(new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_pressed}
            }, new int[]{
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes),
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes),
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes),
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes)
            }));

            navView.setItemTextColor(new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_pressed}
            }, new int[]{
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes),
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes),
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes),
                    ContextCompat.getColor(getApplicationContext(), primaryColorRes)
            }));
        } else {
            // With index 5 the drawer background itself takes the primary colour, so icons and
            // text switch to white against it.
            navView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), primaryColorRes));
            navView.setItemIconTintList(new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_pressed}
            }, new int[]{
                    ContextCompat.getColor(getApplicationContext(), R.color.white),
                    ContextCompat.getColor(getApplicationContext(), R.color.white),
                    ContextCompat.getColor(getApplicationContext(), R.color.white),
                    ContextCompat.getColor(getApplicationContext(), R.color.white)
            }));

            navView.setItemTextColor(new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_pressed}
            }, new int[]{
                    ContextCompat.getColor(getApplicationContext(), R.color.white),
                    ContextCompat.getColor(getApplicationContext(), R.color.white),
                    ContextCompat.getColor(getApplicationContext(), R.color.white),
                    ContextCompat.getColor(getApplicationContext(), R.color.white)
            }));
        }
    }

    // Looks up a view by id once and caches it for later calls.
    public View findCachedViewById(int id) {
        // The map is created on the first lookup; cached views stay valid only while the content
        // view set in onCreate is not replaced.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A null result from findViewById is stored too, but get then returns null again, so ids
        // that aren't found are searched again on every call.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
