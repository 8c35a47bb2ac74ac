package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.PreferenceManager;

import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.permissions.FirstRunActivity;
import com.app.rtt.permissions.PermissionActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Issue 6, job 1: first run from App_Application to the main screen, and a second start. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunJobsTest {

    /**
     * The tests share one application object, so each test resets the preferences and database it
     * depends on.
     */
    private App_Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Runs the whole first start and then a second start on the same process, so state from the
     * first half carries over.
     */
    @Test
    public void firstRunLeadsToMainScreenAndSecondStartSkipsIt() {
        // A fresh install on a device with an Android ID (none under Robolectric): the program's start again.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a1c2e7b4d5a60");
        // The application already ran onCreate once when it was built. Clearing the preferences
        // and the database first makes the repeated onCreate behave like a fresh install.
        prefs.edit().clear().commit();
        app.deleteDatabase("rtt_queue.db");
        app.onCreate();
        assertFalse(prefs.getBoolean("first_run", true));
        assertEquals("40", prefs.getString("send_interval_custom", "")); // the import's floor for type 0
        assertEquals("310", prefs.getString("send_interval_econom", ""));
        assertEquals("3f9a1c2e7b4d5a60", prefs.getString("pref_imei", ""));
        assertTrue(new File(prefs.getString("app_folder", ""), "Log").isDirectory());
        assertEquals(prefs.getString("app_folder", "") + "/track", prefs.getString("track_folder", ""));
        // containsAll, not equals, so other tables listed in sqlite_master do not fail the check.
        assertTrue(tables().containsAll(List.of("coords_queue", "link_table", "shedulers", "times", "events_table", "cparams_table", "screens_table")));

        ActivityController<Activity_RealTimeTracker> mainController = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup();
        Activity_RealTimeTracker main = mainController.get();
        // This intent is used again to build the wizard and, later, to deliver its result back to
        // the main screen.
        ShadowActivity.IntentForResult firstRun = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FirstRunActivity.class.getName(), firstRun.intent.getComponent().getClassName());

        // Language, then the policy consent.
        ActivityController<FirstRunActivity> wizardController = Robolectric.buildActivity(FirstRunActivity.class, firstRun.intent).setup();
        ((Spinner) wizardController.get().findViewById(R.id.lang_spinner)).setSelection(2);
        // The spinner listener runs only once the looper idles. Spinner position 2 is stored as
        // "3".
        ShadowLooper.idleMainLooper();
        assertEquals("3", prefs.getString("pref_language", ""));
        FirstRunActivity wizard = wizardController.get();
        Button agree = wizard.findViewById(R.id.agree_button);
        // The agree button stays disabled until the policy box is checked.
        assertFalse(agree.isEnabled());
        ((CheckBox) wizard.findViewById(R.id.check_policy)).setChecked(true);
        agree.performClick();
        assertTrue(Commons.isPolicy(app));

        // Runtime permissions: granted in the system dialog.
        ShadowActivity.IntentForResult perm = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), perm.intent.getComponent().getClassName());
        PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, perm.intent).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        // The shadow grant makes later permission checks see the permissions, not just the result
        // callback.
        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, which is PERMISSION_GRANTED.
        int[] granted = new int[asked.length];
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode, asked, granted);
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());
        // Activities built separately do not pass results to each other, so this result is handed
        // to the wizard by hand.
        shadowOf(wizard).receiveResult(perm.intent, Activity.RESULT_OK, shadowOf(permissions).getResultIntent());

        // The device id is not registered yet: the device check follows, then the wizard ends.
        ShadowActivity.IntentForResult check = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals("com.app.rtt.permissions.DeviceCheckActivity", check.intent.getComponent().getClassName());
        shadowOf(wizard).receiveResult(check.intent, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

        while (shadowOf(main).getNextStartedActivityForResult() != null) ; // system permission dialog (one queue for all)
        // The result is keyed by the intent that started the wizard.
        shadowOf(main).receiveResult(firstRun.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertFalse(mainController.get().isFinishing());
        // Once the wizard succeeds, the main screen starts nothing more.
        assertNull(shadowOf(mainController.get()).getNextStartedActivityForResult());

        // Second start: no defaults import over the user's values, no wizard, no first-start card.
        prefs.edit().putString("send_interval_custom", "30").commit();
        // first_run is now false, so this start must keep the user's "30" and not import the
        // defaults again.
        app.onCreate();
        assertEquals("30", prefs.getString("send_interval_custom", ""));
        Activity_RealTimeTracker again = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(View.GONE, again.findViewById(R.id.test_card).getVisibility());
    }

    @Test
    public void declinedPolicyClosesTheApp() {
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        ShadowActivity.IntentForResult firstRun = shadowOf(main).getNextStartedActivityForResult();
        // Cancelling the wizard stands for declining the policy.
        shadowOf(main).receiveResult(firstRun.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertFalse(Commons.isPolicy(app));
    }

    @Test
    public void deniedPermissionOffersSystemSettings() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                PermissionActivity.getIntent(app, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})).setup().get();
        // The permission request shows up as a started activity with the platform's request
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The explanation dialog appears only after the looper runs.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Coming back from settings without granting ends the activity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void permissionsListGrantsLocation() {
        Activity_Permissions_List list = Robolectric.buildActivity(Activity_Permissions_List.class).setup().get();
        ListView lv = list.getListView();
        Activity_Permissions_List.permission_info location = (Activity_Permissions_List.permission_info) lv.getAdapter().getItem(0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location.get_group());
        assertFalse(location.get_checked());
        // Clicking row 0, the location group, asks for that permission.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is made before the callback, so the row reads its state as checked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(((Activity_Permissions_List.permission_info) lv.getAdapter().getItem(0)).get_checked());
        assertEquals(app.getString(R.string.ready_button), ((Button) list.findViewById(R.id.apply)).getText().toString());
    }

    /**
     * Opens the shared database only for the query. The finally block always pairs it with
     * closeDatabase, even if the query throws.
     */
    private static List<String> tables() {
        List<String> names = new ArrayList<>();
        try (Cursor c = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
        return names;
    }
}
