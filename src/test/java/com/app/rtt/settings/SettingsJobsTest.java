package com.app.rtt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import androidx.viewpager.widget.ViewPager;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.TimerService;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.fragments.ParamsFragment;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.settings.config.A6Settings;
import com.app.rtt.settings.config.StableSettings;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.material.navigation.NavigationView;
import com.lorvito.sheduler.Activity_Shedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Settings hub, its password and each settings screen, entered as the program enters them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("privacy_policy", true).putBoolean("first_dlg_run", false).commit();
    }

    private Activity_RealTimeTracker main() {
        Activity_RealTimeTracker a = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return a;
    }

    /** Clicks the drawer entry with this title. */
    static void menu(Activity a, int title) {
        Menu m = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (item.getTitle().toString().equals(a.getString(title))) {
                m.performIdentifierAction(item.getItemId(), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + a.getString(title));
    }

    static void password(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit_password)).setText(text);
        d.findViewById(R.id.passwd_sett_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextIntent(Class<?> cls) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private <T extends Activity> T next(Class<T> cls) {
        return Robolectric.buildActivity(cls, nextIntent(cls)).setup().get();
    }

    public static PreferenceFragmentCompat fragment(FragmentActivity a) {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    public static Preference byTitle(PreferenceGroup g, String title) {
        for (int i = 0; i < g.getPreferenceCount(); i++)
            if (title.contentEquals(g.getPreference(i).getTitle())) return g.getPreference(i);
        throw new AssertionError("no preference " + title);
    }

    /** What the list dialog does on a choice. */
    private static void choose(ListPreference p, String value) {
        if (p.callChangeListener(value)) p.setValue(value);
    }

    private SettingsActivity hub() {
        menu(main(), R.string.notification_go_settings);
        return next(SettingsActivity.class);
    }

    private <T extends Activity> T openFromHub(int title, Class<T> cls) {
        byTitle(fragment(hub()).getPreferenceScreen(), app.getString(title)).performClick();
        return next(cls);
    }

    @Test
    public void hubPasswordAndBlock() {
        prefs.edit().putString("pref_passwd", "4711").commit();
        Activity_RealTimeTracker main = main();

        menu(main, R.string.notification_go_settings);
        password("1111");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.pref_passwd_not_correct), ShadowToast.getTextOfLatestToast());

        menu(main, R.string.notification_go_settings);
        password("4711");
        PreferenceGroup list = fragment(next(SettingsActivity.class)).getPreferenceScreen();
        Object[][] screens = {{R.string.pref_item_file, Activity_Settings_File.class},
                {R.string.pref_item_events, Activity_Settings_Events.class},
                {R.string.pref_item_remote_sms, Activity_Settings_SMS.class},
                {R.string.pref_server_control_title, Activity_Settings_Server_Control.class},
                {R.string.pref_screens_title, Activity_Settings_Screens.class}};
        for (Object[] s : screens) {
            byTitle(list, app.getString((Integer) s[0])).performClick();
            nextIntent((Class<?>) s[1]);
        }

        prefs.edit().putBoolean("is_settings_blocked", true).commit();
        menu(main, R.string.notification_go_settings);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.settingsblocked), ShadowToast.getTextOfLatestToast());
        assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().isFinishing());
    }

    /** Economy page from the hub: numbers are stored as the app keeps them, text in a number field is refused. */
    @Test
    public void modePageStoresTypedValues() {
        PreferenceFragmentCompat page = fragment(hub());
        byTitle(page.getPreferenceScreen(), app.getString(R.string.pref_item_onetime)).performClick();
        EditTextPreference interval = fragment((FragmentActivity) page.requireActivity()).findPreference("send_interval_econom");
        assertTrue(interval.callChangeListener("600"));
        assertEquals("600", prefs.getString("send_interval_econom", ""));
        assertFalse(interval.callChangeListener("ten"));
        assertEquals("600", prefs.getString("send_interval_econom", ""));
        assertEquals(app.getString(R.string.error_of_parsing_values), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stability and Android 6 pages from the hub: numbers typed on a fresh install are stored as their
     * readers read them; timer mode runs TimerService on the next Start; admin mode asks the system.
     */
    @Test
    public void stabilityPageTimerAndAdminMode() {
        prefs.edit().putBoolean("pref_event_settings_change", true).commit();
        menu(main(), R.string.notification_go_settings);
        ActivityController<SettingsActivity> hub = Robolectric.buildActivity(SettingsActivity.class, nextIntent(SettingsActivity.class)).setup();
        byTitle(fragment(hub.get()).getPreferenceScreen(), app.getString(R.string.pref_item_api23_title)).performClick();
        assertTrue(fragment(hub.get()).<EditTextPreference>findPreference("pref_brightness").callChangeListener("0.3"));
        hub.get().onBackPressed();
        byTitle(fragment(hub.get()).getPreferenceScreen(), app.getString(R.string.nav_app_stable)).performClick();
        PreferenceFragmentCompat page = fragment(hub.get());
        assertTrue(page.<EditTextPreference>findPreference("pref_log_period").callChangeListener("14"));
        assertEquals(14, new StableSettings(app).getLogSavePeriod());
        assertEquals(0.3f, new A6Settings(app).getBrightness(), 0);
        page.<TwoStatePreference>findPreference("pref_timer_mode").performClick();
        assertTrue(prefs.getBoolean("pref_timer_mode", false));

        long changes = SQL_DataBaseWrapper.GetCount("events_table WHERE event_code = 107");
        TwoStatePreference admin = page.findPreference("pref_devadmin");
        admin.performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        assertEquals(DeviceAdminReceiverImpl.class.getName(),
                add.<ComponentName>getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN).getClassName());
        assertFalse(prefs.getBoolean("pref_devadmin", false));   // until the receiver hears that it was granted
        assertEquals(changes, SQL_DataBaseWrapper.GetCount("events_table WHERE event_code = 107"));
        new DeviceAdminReceiverImpl().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        hub.pause().resume();
        assertTrue(admin.isChecked());

        prefs.edit().putBoolean("imei_valid", true).putBoolean("econom_mode", false).commit();
        Activity_RealTimeTracker main = main();
        main.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);   // the start pause
        Intent gps = shadowOf(app).getNextStartedService();
        assertEquals(Service_AllTimeGps.class.getName(), gps.getComponent().getClassName());
        Robolectric.buildService(Service_AllTimeGps.class, gps).create().startCommand(0, 1);
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Parameters page card -> site events: switches write the pref_event_* keys that Events reads. */
    @Test
    public void siteEventsFromParamsCard() {
        Activity_RealTimeTracker main = main();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ParamsFragment) f.requireView().findViewById(R.id.event_layout).performClick();
        PreferenceFragmentCompat f = fragment(next(Activity_Settings_SiteEvents.class));
        f.<TwoStatePreference>findPreference("pref_event_settings_change").performClick();
        assertTrue(prefs.getBoolean("pref_event_settings_change", false));
        long before = SQL_DataBaseWrapper.GetCount("events_table");
        f.<TwoStatePreference>findPreference("pref_event_poweron").performClick();
        assertTrue(prefs.getBoolean("pref_event_poweron", false));
        assertEquals(before + 1, SQL_DataBaseWrapper.GetCount("events_table"));
    }

    @Test
    public void eventsScreenOpensItsScreens() {
        PreferenceFragmentCompat f = fragment(openFromHub(R.string.pref_item_events, Activity_Settings_Events.class));
        nextIntent(PermissionActivity.class); // POST_NOTIFICATIONS not granted yet
        f.findPreference("pref_lgt_schedule").performClick();
        assertEquals("rtt_queue.db", nextIntent(Activity_Shedulers.class).getStringExtra("dbname"));
        Object[][] items = {{"pref_power_mode", Activity_Settings_Power.class}, {"pref_wifi_mode", Activity_WiFi.class},
                {"pref_accelerometer", Activity_Settings_Accelerometer.class}, {"pref_events", Activity_Settings_SiteEvents.class}};
        for (Object[] item : items) {
            f.findPreference((String) item[0]).performClick();
            nextIntent((Class<?>) item[1]);
        }
    }

    /** Format, new-file rule and time zone lists; write on -> app folder grant; track folder from the file manager. */
    @Test
    public void fileScreen() {
        Activity_Settings_File a = openFromHub(R.string.pref_item_file, Activity_Settings_File.class);
        PreferenceFragmentCompat f = fragment(a);
        ListPreference format = f.findPreference("file_format");
        choose(format, "2");
        assertEquals("2", prefs.getString("file_format", ""));
        assertEquals(app.getResources().getStringArray(R.array.file_format_caption)[2], format.getSummary());
        ListPreference change = f.findPreference("file_change_type");
        choose(change, "3");
        assertEquals(app.getResources().getStringArray(R.array.file_change_caption)[2], change.getSummary());
        ListPreference zone = f.findPreference("timezone_format");
        choose(zone, "1");
        assertEquals("1", prefs.getString("timezone_format", ""));
        assertEquals(app.getResources().getStringArray(R.array.time_zone_types)[1], zone.getSummary());

        // writing on without a folder grant: the folder dialog, then the system folder picker
        f.<TwoStatePreference>findPreference("pref_file_activate_write").performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADocuments%2FRTT");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), prefs.getString("app_folder_tree", ""));
        assertTrue(prefs.getBoolean("pref_file_activate_write", false));

        // a folder picked in the file manager that can't be written is refused (a good one: FilesAndLogsJobsTest)
        String folder = prefs.getString("track_folder", "");
        f.findPreference("pref_track_folder").performClick();
        shadowOf(a).receiveResult(nextIntent(FileActivity.class), Activity.RESULT_OK, new Intent().putExtra("folder", "/proc/none"));
        assertEquals(folder, prefs.getString("track_folder", ""));
        assertEquals(app.getString(R.string.pref_folder_error), ShadowToast.getTextOfLatestToast());
    }

    /** Master numbers; SMS control asks for the SMS permissions and is unticked when they are denied. */
    @Test
    public void smsScreen() {
        Activity_Settings_SMS a = openFromHub(R.string.pref_item_remote_sms, Activity_Settings_SMS.class);
        PreferenceFragmentCompat f = fragment(a);
        EditTextPreference num = f.findPreference("master_num2");
        if (num.callChangeListener("+3725551234")) num.setText("+3725551234");
        assertEquals("+3725551234", prefs.getString("master_num2", ""));
        assertEquals("+3725551234", num.getSummary());

        TwoStatePreference enable = f.findPreference("pref_enable_sms");
        enable.performClick();
        Intent ask = nextIntent(PermissionActivity.class);
        shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("pref_enable_sms", true));
        assertEquals(app.getString(R.string.request_permission_sms_error), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        enable.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.getBoolean("pref_enable_sms", false));
    }

    /** Pages off/on and first page -> screens_table -> the main pager after reload_viewpager. */
    @Test
    public void screensScreen() {
        menu(main(), R.string.notification_go_settings);
        ActivityController<SettingsActivity> hub = Robolectric.buildActivity(SettingsActivity.class, nextIntent(SettingsActivity.class)).setup();
        byTitle(fragment(hub.get()).getPreferenceScreen(), app.getString(R.string.pref_screens_title)).performClick();
        ActivityController<Activity_Settings_Screens> c = Robolectric.buildActivity(Activity_Settings_Screens.class,
                nextIntent(Activity_Settings_Screens.class)).setup();
        ListView list = c.get().findViewById(android.R.id.list);
        View monitor = row(list, app.getString(R.string.screen_monitor));
        monitor.findViewById(R.id.checkbox_screen_available).performClick();
        assertEquals(0, screenValue("MonitoringFragment", "screen_available"));
        View params = row(list, app.getString(R.string.screen_parameters));
        params.findViewById(R.id.checkbox_screen_first).performClick();
        assertEquals(1, screenValue("ParamsFragment", "screen_first"));
        assertEquals(0, screenValue("FragmentOdometr", "screen_first"));
        // the first page can't be switched off
        row(list, app.getString(R.string.screen_parameters)).findViewById(R.id.checkbox_screen_available).performClick();
        assertEquals(1, screenValue("ParamsFragment", "screen_available"));
        assertEquals(app.getString(R.string.screen_isfirst_nooffactivation), ShadowToast.getTextOfLatestToast());

        c.pause().stop().destroy();
        assertTrue(prefs.getBoolean("reload_viewpager", false));
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        FragmentStatePagerAdapter pager = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.vpPager)).getAdapter();
        assertTrue(pager.getItem(0) instanceof ParamsFragment);
        for (int i = 0; i < pager.getCount(); i++)
            assertFalse(pager.getItem(i) instanceof com.app.rtt.fragments.MonitoringFragment);
    }

    /** Parameters page battery card -> power screen: CustomListPreference; the other views hosted the same way. */
    @Test
    public void preferenceViews() {
        Activity_RealTimeTracker main = main();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ParamsFragment) f.requireView().findViewById(R.id.battery_layout).performClick();
        Activity_Settings_Power power = next(Activity_Settings_Power.class);
        android.preference.PreferenceScreen screen = power.getPreferenceScreen();
        clickFramework(power, "power_connected");
        assertEquals(app.getResources().getStringArray(R.array.power_connected_actions).length, dialogList().getAdapter().getCount());
        dialogList().performItemClick(null, 2, 2);
        assertEquals("2", prefs.getString("power_connected", ""));
        assertEquals(app.getResources().getStringArray(R.array.power_connected_actions)[2], screen.findPreference("power_connected").getSummary());

        com.app.rtt.settings.views.LangListPreference lang = new com.app.rtt.settings.views.LangListPreference(power);
        lang.setKey("pref_language");
        lang.setEntries(new CharSequence[]{"English", "Russian", "Spanish", "Estonian"});
        lang.setEntryValues(R.array.language_int_values);
        screen.addPreference(lang);
        lang.setValue("1");
        clickFramework(power, "pref_language");
        ListView langs = dialogList();
        assertTrue(((android.widget.CheckBox) langs.getAdapter().getView(0, null, langs).findViewById(R.id.radio_selected)).isChecked());
        langs.performItemClick(null, 3, 3);
        assertEquals("4", prefs.getString("pref_language", ""));

        // androidx views in the settings hub's list
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat f = fragment(hub);
        com.app.rtt.settings.views.SeekbarPreference seek = new com.app.rtt.settings.views.SeekbarPreference(hub, null);
        seek.setKey("pref_brightness");
        seek.setOrder(-2);
        seek.setBrightness(0.3f);
        seek.set_activity(hub);
        com.app.rtt.settings.views.Preference_SMSPreview sms = new com.app.rtt.settings.views.Preference_SMSPreview(hub, null);
        sms.setOrder(-1);
        sms.setCountText("1");
        sms.setLengthText("42");
        f.getPreferenceScreen().addPreference(seek);
        f.getPreferenceScreen().addPreference(sms);
        ShadowLooper.idleMainLooper();
        View list = f.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        android.widget.SeekBar bar = list.findViewById(R.id.seekbar);
        assertEquals(3, bar.getProgress());
        bar.setProgress(7);
        assertEquals(0.7f, prefs.getFloat("pref_brightness", 0), 0.001);
        assertEquals("0.7", ((TextView) list.findViewById(R.id.brightness_val)).getText().toString());
        list.findViewById(R.id.brightness_test).performClick();
        assertEquals(0.7f, hub.getWindow().getAttributes().screenBrightness, 0.001);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNotEquals(0.7f, hub.getWindow().getAttributes().screenBrightness, 0.001);

        sms.setMessageText("SOS 59.43,24.75");
        assertEquals("SOS 59.43,24.75", ((TextView) list.findViewById(R.id.sms_message)).getText().toString());
        assertEquals("42", ((TextView) list.findViewById(R.id.sms_length)).getText().toString());
        assertEquals("1", ((TextView) list.findViewById(R.id.sms_count)).getText().toString());
    }

    /** Clicks a framework preference in its PreferenceActivity list. */
    private static void clickFramework(android.preference.PreferenceActivity a, String key) {
        ShadowLooper.idleMainLooper();
        android.preference.PreferenceScreen screen = a.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (screen.getRootAdapter().getItem(i) == screen.findPreference(key))
                screen.onItemClick(a.getListView(), null, i + a.getListView().getHeaderViewsCount(), i);
        ShadowLooper.idleMainLooper();
    }

    private static ListView dialogList() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_dlg);
    }

    private static View row(ListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (name.contentEquals(((TextView) v.findViewById(R.id.textview_screen_name)).getText())) return v;
        }
        throw new AssertionError("no row " + name);
    }

    private static int screenValue(String cls, String column) {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM screens_table WHERE screen_class = ?", new String[]{cls})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }
}
