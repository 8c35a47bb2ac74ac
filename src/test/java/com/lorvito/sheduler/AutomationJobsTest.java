package com.lorvito.sheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.power.PowerIntentService;
import com.app.rtt.settings.Activity_EditWiFi;
import com.app.rtt.settings.Activity_Settings_Power;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.settings.adaptive.AdaptiveDao;
import com.app.rtt.settings.adaptive.AdaptiveHandler;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.app.rtt.settings.adaptive.AdaptiveModeEditActivity;
import com.app.rtt.settings.adaptive.AdaptiveModesActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.pickers.TimePicker;

@RunWith(RobolectricTestRunner.class)
public class AutomationJobsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the consent the first-run wizard stores; scheduled actions need it
        prefs.edit().putBoolean("privacy_policy", true).commit();
        // canScheduleExactAlarms() then reports true, so exact alarms can be set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // alarms fire only when a test fires them (the app's alarms use the real wall clock)
        ShadowAlarmManager.setAutoSchedule(false);
    }

    /** Main screen -> schedule card -> a schedule with two times; an alarm fires and the action runs. */
    @Test
    public void scheduleWithTwoTimesArmsAlarmsAndRunsAction() throws Exception {
        Activity main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        main.findViewById(R.id.schedule_layout).performClick();
        Intent open = next(main);
        Activity_Shedulers list = Robolectric.buildActivity(Activity_Shedulers.class, open).setup().get();
        list.findViewById(R.id.header_create).performClick();
        Activity_Schedule schedule = Robolectric.buildActivity(Activity_Schedule.class, next(list)).setup().get();

        Preference days = schedule.findPreference("pref_sc_days");
        days.getOnPreferenceClickListener().onPreferenceClick(days);
        Dialog daysDlg = ShadowDialog.getLatestDialog();
        ListView daysList = daysDlg.findViewById(R.id.list_days);
        // All seven days are selected, so each time's next run is today or tomorrow, which is what
        // nextOccurrence computes.
        for (int i = 0; i < 7; i++)
            daysList.performItemClick(null, i, i);
        daysDlg.findViewById(R.id.apply_days).performClick();
        ListPreference state = (ListPreference) schedule.findPreference("pref_sc_state");
        // The listener must accept the value. Returning false would leave the preference
        // unchanged.
        assertTrue(state.getOnPreferenceChangeListener().onPreferenceChange(state, "0"));

        // A new screen built from the same intent shows the schedule, so it was saved to storage
        // and is not only held by the open screen.
        Activity_Shedulers reopened = Robolectric.buildActivity(Activity_Shedulers.class, open).setup().get();
        assertEquals(1, ((ListView) reopened.findViewById(android.R.id.list)).getAdapter().getCount());

        Preference times = schedule.findPreference("pref_sc_time");
        times.getOnPreferenceClickListener().onPreferenceClick(times);
        Activity_Schedule_Time timeList = Robolectric.buildActivity(Activity_Schedule_Time.class, next(schedule)).setup().get();
        Calendar first = Calendar.getInstance();
        // Two and three hours ahead, with equal minutes, so the two alarms never coincide. Near
        // midnight they roll into tomorrow, as nextOccurrence does.
        first.add(Calendar.HOUR_OF_DAY, 2);
        Calendar second = Calendar.getInstance();
        second.add(Calendar.HOUR_OF_DAY, 3);
        addTime(timeList, first, 3000);
        addTime(timeList, second, 3002);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms(app, Alarm_Sheduler.class);
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // The alarm order is not assumed; the action extra tells which time an alarm belongs
            // to.
            Calendar time = fired.getIntExtra("action", -1) == 3000 ? first : second;
            // The trigger falls on a whole minute: seconds and milliseconds are zero.
            assertEquals(nextOccurrence(time), alarm.triggerAtTime);
        }

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
        int alarmId = shadowOf(alarm.operation).getSavedIntent().getIntExtra("alarm_id", -1);
        shadowOf(am).fireAlarm(alarm);
        // fireAlarm only sends the broadcast; idling the main looper runs the receiver.
        ShadowLooper.idleMainLooper();
        // 3000: continuous tracking starts, and the time is armed again
        assertEquals(4, prefs.getInt("Service_start_type", 0));
        nextStarted(Service_AllTimeGps.class);
        // Re-arming is matched by alarm_id, because the fired alarm is replaced by a new one for
        // the same time.
        boolean rearmed = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms(app, Alarm_Sheduler.class))
            rearmed |= shadowOf(a.operation).getSavedIntent().getIntExtra("alarm_id", -1) == alarmId;
        assertTrue(rearmed);

        // a time deleted from the list by long-press selection; the other can then be selected
        ListView timeRows = timeList.findViewById(android.R.id.list);
        timeRows.getOnItemLongClickListener().onItemLongClick(timeRows, null, 1, 0);
        // Deletes the rows selected by the long-press above, after the confirmation below.
        timeList.findViewById(R.id.header_delete_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, timeRows.getAdapter().getCount());
        timeRows.getOnItemLongClickListener().onItemLongClick(timeRows, null, 0, 0);
        // Only the remaining time is still armed; deleting a time also drops its alarm.
        assertEquals(1, alarms(app, Alarm_Sheduler.class).size());
    }

    /** Main screen -> charging card; plugging in switches economy to standard, unplugging stops. */
    @Test
    public void chargerSwitchesToStandardThenStops() {
        Activity main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        main.findViewById(R.id.battery_layout).performClick();
        Activity_Settings_Power power = Robolectric.buildActivity(Activity_Settings_Power.class, next(main)).setup().get();
        choose(power.findPreference("power_connected"), "1");
        choose(power.findPreference("power_disconnected"), "2");
        // the rules service is (re)started and listens to the charger
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Robolectric only records startService. The recorded intent is run here by hand so the
        // service exists and listens.
        Robolectric.buildService(WifiService.class, nextStarted(WifiService.class)).create().startCommand(0, 1);
        // Stored after the service starts, as the state the charger switches from.
        prefs.edit().putBoolean("pref_event_poweron", true).putBoolean("pref_event_poweroff", true)
                .putBoolean("econom_mode", true).putInt("Service_start_type", 2).commit();

        charger(true);
        assertEquals(4, prefs.getInt("Service_start_type", 0));
        assertFalse(prefs.getBoolean("econom_mode", true));
        nextStarted(Service_AllTimeGps.class);
        assertFalse("wake lock of the receiver released", ShadowPowerManager.getLatestWakeLock().isHeld());

        charger(false);
        assertEquals(0, prefs.getInt("Service_start_type", -1));
        // containsAll ignores order, so only the presence of the four codes is checked.
        assertTrue(events().containsAll(Arrays.asList(102, 120, 103, 101)));
    }

    /** Main screen -> Wi-Fi card; two SSID rules run on connect and on disconnect, with their block. */
    @Test
    public void wifiRulesRunOnConnectAndDisconnect() {
        // the reachability probe of the network receiver goes to a closed local port
        prefs.edit().putString("web_api_host", "http://127.0.0.1:9").commit();
        // Lets a runtime check for this permission pass on API 33 and up.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        main.findViewById(R.id.wifi_layout).performClick();
        Activity_WiFi wifi = Robolectric.buildActivity(Activity_WiFi.class, next(main)).setup().get();
        addRule(wifi, "Home", Activity_WiFi.WIFI_STATE_ON, Activity_WiFi.ACTION_START_FULL, true);
        // The first saved rule is what starts WifiService. It is run here, before any network
        // broadcast.
        Robolectric.buildService(WifiService.class, nextStarted(WifiService.class)).create().startCommand(0, 1);
        addRule(wifi, "Office", Activity_WiFi.WIFI_STATE_OFF, Activity_WiFi.ACTION_STOP, false);
        assertEquals(2, ((ListView) wifi.findViewById(android.R.id.list)).getAdapter().getCount());

        network("Home");
        assertEquals(4, prefs.getInt("Service_start_type", 0));
        nextStarted(Service_AllTimeGps.class);
        Commons.NetworkEvent lock = Commons.getBlockEvent(app);
        assertEquals("Home", lock.getName());
        assertTrue(Commons.isModeBlocked(app, lock.getBlock(), Commons.NetworkEvent.BLOCK_SCHEDULE));

        network("Office");
        // Joining another network clears Home's block. Office acts only on disconnect, so the
        // start type stays 4.
        assertNull(Commons.getBlockEvent(app));
        assertEquals(4, prefs.getInt("Service_start_type", 0));

        network(null);
        assertEquals(0, prefs.getInt("Service_start_type", -1));
        // On disconnect, Office becomes the block event even though its schedule block was left
        // unchecked.
        assertEquals("Office", Commons.getBlockEvent(app).getName());
    }

    /** Main screen -> adaptive card; a preset is edited, the tracker's mode handler reads the edit, reset restores it. */
    @Test
    public void adaptiveModeEditedUsedAndReset() {
        prefs.edit().putString("pref_sbor_type", "0").putBoolean("econom_mode", false).commit();
        AdaptiveDao dao = App_Application.getInstance().getAdaptiveDatabase().adaptiveDao();
        Activity main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        // The four presets are written on another thread after the main screen starts.
        waitFor(() -> dao.getAll().size() == 4);
        main.findViewById(R.id.adaptive_card).performClick();
        AdaptiveModesActivity modes = Robolectric.buildActivity(AdaptiveModesActivity.class, next(main)).setup().get();
        RecyclerView list = modes.findViewById(R.id.recycler_view);
        // A view holder for position 0 exists only once the list has been laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(0) != null);

        AdaptiveModeEditActivity edit = openMode(list, modes);
        ((EditText) edit.findViewById(R.id.time_edit)).setText("25");
        ((EditText) edit.findViewById(R.id.distance_edit)).setText("80");
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);
        // Activities built separately do not exchange results in Robolectric, so the edit's result
        // is handed back by hand.
        shadowOf(modes).receiveResult(shadowOf(modes).getNextStartedActivity(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
        TextView time = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.time);
        // Only the suffix is checked; the label before the colon comes from resources.
        assertTrue(time.getText().toString(), time.getText().toString().endsWith(": 25"));

        // A new handler reads the modes from the database, so 25 and 80 must have been saved, not
        // only shown.
        AdaptiveHandler handler = new AdaptiveHandler(app);
        handler.loadAdaptiveModes();
        waitFor(() -> handler.getCurrentMode() != null);
        assertEquals(25, handler.getCurrentMode().getTime());
        assertEquals(80, handler.getCurrentMode().getDistance());

        edit = openMode(list, modes);
        assertNotEquals(app.getString(R.string.cancel), ((TextView) edit.findViewById(R.id.default_button)).getText().toString());
        edit.findViewById(R.id.default_button).performClick();
        edit.findViewById(R.id.save_button).performClick();
        waitFor(edit::isFinishing);
        // Index 0 is the mode opened from the first row.
        AdaptiveMode saved = dao.getAll().get(0);
        assertEquals(AdaptiveMode.getInstance(AdaptiveMode.MODE_PEDESTRIAN).getTime(), saved.getTime());
        assertEquals(AdaptiveMode.getInstance(AdaptiveMode.MODE_PEDESTRIAN).getDistance(), saved.getDistance());
    }

    /** Day masks start with Monday; a time blocked by a Wi-Fi rule or without consent runs nothing but is armed again. */
    @Test
    public void schedulerRules() {
        Calendar wednesdayNoon = Calendar.getInstance();
        // 10 January 2024 is a Wednesday.
        wednesdayNoon.set(2024, Calendar.JANUARY, 10, 12, 0, 0);
        // Masks start with Monday, so "0010000" is Wednesday. 13:00 is later that day, giving
        // 2024-01-10 13:00.
        assertEquals("2024-01-10 13:00", format(Commons.getStartTime(wednesdayNoon.getTime(), "13:00", "0010000")));
        // "0000001" is Sunday, four days on: 2024-01-14 09:00.
        assertEquals("2024-01-14 09:00", format(Commons.getStartTime(wednesdayNoon.getTime(), "09:00", "0000001")));

        prefs.edit().putString("app_package", app.getPackageName()).commit();
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        db.execSQL("INSERT INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES (?,?,?,?)", new Object[]{"s", "1111111", 0, 1});
        db.execSQL("INSERT INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES (last_insert_rowid(),?,?,?,?)", new Object[]{"07:30", 3000, 0, 1});
        SQL_DataBaseManager.getInstance().closeDatabase();
        // alarm_id 1 relies on this being the first times row in the database of this test.
        Intent alarm = new Intent(app, Alarm_Sheduler.class).putExtra("alarm_id", 1).putExtra("action", 3000);

        // a Wi-Fi rule holds the schedule back
        Commons.NetworkEvent home = new Commons.NetworkEvent("Home", "", 0, 0);
        home.addBlockFlag(Commons.NetworkEvent.BLOCK_SCHEDULE);
        prefs.edit().putString("lock_ext_modes_item", new Gson().toJson(home)).putBoolean("wifi_switch_enabled", true).commit();
        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, prefs.getInt("Service_start_type", 0));
        // The single alarm is this time armed again, although its action was held back.
        assertEquals(1, alarms(app, Alarm_Sheduler.class).size());

        // no privacy consent: a notice instead of the action
        prefs.edit().remove("lock_ext_modes_item").putBoolean("privacy_policy", false).commit();
        app.sendBroadcast(alarm);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, prefs.getInt("Service_start_type", 0));
        // The notice is looked up by the id the app posts it under.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(23379));
    }

    /** A Wi-Fi charge block ignores the charger. */
    @Test
    public void chargerIgnoredUnderWifiChargeBlock() {
        Commons.NetworkEvent office = new Commons.NetworkEvent("Office", "", 0, 0);
        office.addBlockFlag(Commons.NetworkEvent.BLOCK_CHARGE);
        prefs.edit().putString("lock_ext_modes_item", new Gson().toJson(office)).putBoolean("wifi_switch_enabled", true).commit();
        while (shadowOf(app).getNextStartedService() != null) ;
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        // Nothing is started at all, not even PowerIntentService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // ---------------------------------------------------------------- helpers

    private void addTime(Activity_Schedule_Time timeList, Calendar time, int actionCode) throws Exception {
        timeList.findViewById(R.id.header_create).performClick();
        Activity_Time_Edit edit = Robolectric.buildActivity(Activity_Time_Edit.class, next(timeList)).setup().get();
        edit.findViewById(R.id.time_timeset).performClick();
        Dialog timeDlg = ShadowDialog.getLatestDialog();
        TimePicker picker = timeDlg.findViewById(R.id.timePicker);
        picker.setHour(String.valueOf(time.get(Calendar.HOUR_OF_DAY)));
        picker.setMin(String.valueOf(time.get(Calendar.MINUTE)));
        timeDlg.findViewById(R.id.set_time).performClick();

        edit.findViewById(R.id.time_action).performClick();
        List<Integer> codes = new ArrayList<>();
        // Dialog items follow the order of the stored JSON array, so an action code is turned into
        // its position there.
        JSONArray actions = new JSONArray(prefs.getString("actions", ""));
        for (int i = 0; i < actions.length(); i++)
            codes.add(actions.getJSONObject(i).getInt("action_code"));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(codes.indexOf(actionCode));
        edit.findViewById(R.id.time_status).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private static void choose(Preference preference, String value) {
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        ((ListPreference) preference).setValue(value);
    }

    /** Charger plugged or unplugged: sticky battery state, then the broadcast the system sends. */
    private void charger(boolean plugged) {
        // Sent first and sticky, so a later read of the battery state returns this status.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
                plugged ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(plugged ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        ServiceController<PowerIntentService> service = Robolectric.buildService(PowerIntentService.class,
                nextStarted(PowerIntentService.class)).create().startCommand(0, 1);
        // IntentService runs onHandleIntent on its own looper. Idling that looper runs the work;
        // the main looper alone would not.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(worker).idle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static List<Integer> events() {
        List<Integer> codes = new ArrayList<>();
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        // Ordered by _id, so the codes come back in insertion order.
        Cursor c = db.rawQuery("SELECT event_code FROM events_table ORDER BY _id", null);
        while (c.moveToNext())
            codes.add(c.getInt(0));
        c.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
        return codes;
    }

    private void addRule(Activity_WiFi wifi, String ssid, int state, int action, boolean blockSchedule) {
        wifi.findViewById(R.id.header_create).performClick();
        Intent request = next(wifi);
        Activity_EditWiFi edit = Robolectric.buildActivity(Activity_EditWiFi.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.wifi_name_edit)).setText(ssid);
        ((Spinner) edit.findViewById(R.id.wifi_state_spinner)).setSelection(state);
        ((Spinner) edit.findViewById(R.id.wifi_action_spinner)).setSelection(action);
        ((CheckBox) edit.findViewById(R.id.wifi_block_schedule)).setChecked(blockSchedule);
        edit.findViewById(R.id.wifi_save_button).performClick();
        shadowOf(wifi).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** Wi-Fi connected to ssid (null: Wi-Fi off), then the connectivity broadcast. */
    private void network(String ssid) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            // Only makes the networks distinct: Home gives 4, Office 6.
            shadowOf(info).setNetworkId(ssid.length());
            shadowOf(wm).setConnectionInfo(info);
            shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLED);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        } else {
            shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_DISABLED);
            // No active network means not connected at all.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private AdaptiveModeEditActivity openMode(RecyclerView list, Activity modes) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(modes).peekNextStartedActivity();
        AdaptiveModeEditActivity edit = Robolectric.buildActivity(AdaptiveModeEditActivity.class, intent).setup().get();
        EditText time = edit.findViewById(R.id.time_edit);
        waitFor(() -> time.getText().length() > 0);
        return edit;
    }

    private static String format(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(c.getTime());
    }

    /** Room and the view model load on their own threads. */
    private static void waitFor(BooleanSupplier condition) {
        // Fails after 10 s. Polls every 10 ms and idles the main looper each time, so results
        // posted from other threads are delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("condition not met");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static long nextOccurrence(Calendar time) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to or before now moves to tomorrow. With now at 14:05:30, a time of 14:05
        // gives 14:05:00 tomorrow.
        if (!next.after(now))
            next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis();
    }

    /** Alarms for receiver set through context (Robolectric keeps them per AlarmManager instance). */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context, Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            // Only explicit intents aimed at the receiver class count. Alarms without an operation
            // are skipped.
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName()))
                result.add(a);
        }
        return result;
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private Intent nextStarted(Class<?> cls) {
        Intent intent;
        // Each polled intent is consumed, matched or not, so a later call cannot find the skipped
        // ones.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                return intent;
        }
        // fail throws, so the return below is never reached.
        fail("not started: " + cls.getSimpleName());
        return null;
    }
}
