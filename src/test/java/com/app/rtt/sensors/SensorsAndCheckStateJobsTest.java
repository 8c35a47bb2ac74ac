package com.app.rtt.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Adapter_Pager;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_OneTimeGps;
import com.app.rtt.checkstate.Activity_CheckState;
import com.app.rtt.checkstate.Receiver_CheckState;
import com.app.rtt.fragments.FragmentCheckState;
import com.app.rtt.jobs.JobCheckState;
import com.app.rtt.settings.Activity_Settings_Accelerometer;
import com.app.rtt.settings.Activity_Settings_CheckState;
import com.app.rtt.settings.Activity_WiFi;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.gson.Gson;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.holdwakelock.Alarmer;
import com.lib.holdwakelock.Receiver_Alarm;
import com.lib.holdwakelock.SignalListenerService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SensorsAndCheckStateJobsTest {

    private static final Uri SOUND = Uri.parse("content://media/internal/audio/media/7");

    private Application app;
    private SharedPreferences prefs;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("privacy_policy", true).commit();
        ShadowAlarmManager.setAutoSchedule(false);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // the manager keeps its answers for the process; this test process has an accelerometer
        ReflectionHelpers.setStaticField(AccelerometerManager.class, "supported", null);
        AccelerometerManager.stopListening();
    }

    /** Main screen -> accelerometer card; a shake starts full mode, stillness switches to economy. */
    @Test
    public void shakeStartsFullModeAndStillnessSwitchesToEconomy() throws Exception {
        // interval 0 s: the manager measures it on the wall clock
        prefs.edit().putString("pref_acc_time_sense", "0").putString("pref_acc_sense", "2.0").commit();
        PreferenceFragmentCompat settings = openAccelerometerSettings();
        choose(settings.findPreference("pref_acc_shake"), "1");
        choose(settings.findPreference("pref_acc_sleep"), "1");
        choose(settings.findPreference("pref_acc_mode"), "1");
        Robolectric.buildService(AccelerometerService.class, nextStarted(AccelerometerService.class)).create().startCommand(0, 1);

        sensor(0, 0, 9.8f);
        sensor(3, 1, 9.8f);
        assertEquals(4, prefs.getInt("Service_start_type", 0));
        assertFalse(prefs.getBoolean("econom_mode", true));
        nextStarted(Service_AllTimeGps.class);
        assertEquals(1, SQL_DataBaseWrapper.GetCount("events_table WHERE event_code = 100"));   // the service's own start event

        sensor(3, 1, 9.8f);
        sensor(3, 1, 9.8f);
        assertEquals(2, prefs.getInt("Service_start_type", 0));
        assertTrue(prefs.getBoolean("econom_mode", false));
        nextStarted(Service_OneTimeGps.class);
        assertEquals(1, SQL_DataBaseWrapper.GetCount("events_table WHERE event_code = 120"));
        assertEquals(1, SQL_DataBaseWrapper.GetCount("events_table WHERE event_code = 100"));
    }

    /** The test screen shows x/y/z, turns red on a shake and returns the threshold chosen on the SeekBar. */
    @Test
    public void demoShowsValuesAndReturnsThreshold() throws Exception {
        prefs.edit().putString("pref_acc_sense", "1.5").commit();
        PreferenceFragmentCompat settings = openAccelerometerSettings();
        FragmentActivity host = settings.requireActivity();
        settings.findPreference("pref_acc_test").performClick();
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        AccelerometerDemo demo = Robolectric.buildActivity(AccelerometerDemo.class, request).setup().get();
        assertEquals(15, ((SeekBar) demo.findViewById(R.id.sense_seekbar)).getProgress());

        sensor(0, 0, 9.8f);
        sensor(0.5f, 0.25f, 9.8f);
        assertEquals("x : 0.5", ((TextView) demo.findViewById(R.id.force_x)).getText().toString());
        assertEquals("z : 9.8", ((TextView) demo.findViewById(R.id.force_z)).getText().toString());
        sensor(4, 0.25f, 9.8f);
        assertEquals(0xFFFF0000, ((ColorDrawable) demo.findViewById(R.id.xyz_layout).getBackground()).getColor());

        ((SeekBar) demo.findViewById(R.id.sense_seekbar)).setProgress(25);
        demo.findViewById(R.id.acc_close_test).performClick();
        assertTrue(demo.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(demo).getResultCode(), shadowOf(demo).getResultIntent());
        assertEquals("2.5", prefs.getString("pref_acc_sense", ""));

        // Back keeps the stored sensitivity
        settings.findPreference("pref_acc_test").performClick();
        request = shadowOf(host).getNextStartedActivityForResult().intent;
        demo = Robolectric.buildActivity(AccelerometerDemo.class, request).setup().get();
        demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(host).receiveResult(request, shadowOf(demo).getResultCode(), shadowOf(demo).getResultIntent());
        assertEquals("2.5", prefs.getString("pref_acc_sense", ""));
    }

    /** A scheduled check shows the alarm screen with countdown, sound and vibration; "I am OK" cancels it. */
    @Test
    public void checkStateConfirmedThenMissed() {
        prefs.edit().putString("pref_checkstate_wait_time", "10").putBoolean("pref_checkstate_vibro", true)
                .putString("pref_checkstate_sound", SOUND.toString()).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));

        ActivityController<Activity_CheckState> screen = scheduledCheck();
        Activity_CheckState activity = screen.get();
        TextView ok = activity.findViewById(R.id.health_i_am_ok);
        assertTrue(ok.getText().toString(), ok.getText().toString().matches("(?s).+\\s09:\\d\\d"));
        MediaPlayer player = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.LinearLayout1), "mMediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        ok.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(-1, prefs.getLong("check_state_timestamp", -1));
        assertTrue(alarms(app, Receiver_CheckState.class).isEmpty());
        screen.pause().stop().destroy();
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(vibrator).isCancelled());

        // without an alarm the main screen's page shows the next check; a time under a schedule with no days has none
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        db.execSQL("INSERT INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES ('none','0000000',0,1)");
        db.execSQL("INSERT INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES (last_insert_rowid(),'08:00',3006,0,1)");
        db.execSQL("UPDATE screens_table SET screen_available = 1 WHERE screen_class = 'FragmentCheckState'");
        SQL_DataBaseManager.getInstance().closeDatabase();
        ViewPager pager = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get().findViewById(R.id.vpPager);
        Adapter_Pager pages = (Adapter_Pager) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++)
            if (pages.getItem(i) instanceof FragmentCheckState) pager.setCurrentItem(i, false);
        ShadowLooper.idleMainLooper();

        // missed: the countdown ends, the screen closes and the alarm reports event 121 with a fix
        screen = scheduledCheck();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertTrue(screen.get().isFinishing());
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms(app, Receiver_CheckState.class).get(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-1, prefs.getLong("check_state_timestamp", -1));
        Cursor c = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT event_code FROM events_table WHERE event_code = 121", null);
        assertEquals(1, c.getCount());
        c.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
        nextStarted(Service_OneTimeGps.class);
    }

    /** An armed hold alarm reaches Receiver_Alarm; the signal service broadcasts the new strength. */
    @Test
    public void holdAlarmStartsSignalListener() {
        Alarmer.startHoldAlarm(app, 60);
        List<ShadowAlarmManager.ScheduledAlarm> hold = alarms(app, Receiver_Alarm.class);
        assertEquals(1, hold.size());
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(hold.get(0));
        ShadowLooper.idleMainLooper();

        ServiceController<SignalListenerService> service = Robolectric.buildService(SignalListenerService.class,
                nextStarted(SignalListenerService.class)).create();
        TelephonyManager tm = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(gsm(-95));
        service.startCommand(0, 1);
        shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());   // still listening
        shadowOf(tm).setSignalStrength(gsm(-73));

        int strength = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("strength_update_intent".equals(i.getAction()))
                strength = i.getIntExtra("new_strength", 0);
        assertEquals(-73, strength);
        service.destroy();
        Alarmer.stopHoldAlarm(app);
        assertTrue(alarms(app, Receiver_Alarm.class).isEmpty());
    }

    /** pref_acc_mode 2 acts only while tracking; a Wi-Fi accelerometer block holds stillness back; shake "2" asks one fix. */
    @Test
    public void accelerometerRules() {
        prefs.edit().putString("pref_acc_mode", "2").putString("pref_acc_shake", "1").putString("pref_acc_sleep", "2").commit();
        AccelerometerService service = Robolectric.buildService(AccelerometerService.class).create().startCommand(0, 1).get();
        service.onShake(5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, prefs.getInt("Service_start_type", 0));

        prefs.edit().putInt("Service_start_type", 2).putBoolean("econom_mode", true).commit();
        service.onShake(5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, prefs.getInt("Service_start_type", 0));

        Activity_WiFi.NetworkEvent car = new Activity_WiFi.NetworkEvent("Car", "", 0, 0, Activity_WiFi.NetworkEvent.BLOCK_ACCELEROMETER);
        prefs.edit().putString("lock_ext_modes_item", new Gson().toJson(car)).putBoolean("wifi_switch_enabled", true).commit();
        service.onAccelerationChanged(0, 0, 9.8f);
        assertEquals(4, prefs.getInt("Service_start_type", 0));
        prefs.edit().remove("lock_ext_modes_item").commit();
        service.onAccelerationChanged(0, 0, 9.8f);
        assertEquals(0, prefs.getInt("Service_start_type", -1));

        prefs.edit().putString("pref_acc_mode", "1").putString("pref_acc_shake", "2").commit();
        while (shadowOf(app).getNextStartedService() != null) ;
        service.onShake(5f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        nextStarted(Service_OneTimeGps.class);
    }

    /** A time skipped in advance is ignored once; in job mode "I am OK" cancels the job started under the same tag. */
    @Test
    public void checkStateRules() {
        prefs.edit().putInt("check_state_ignore_id", 5).commit();
        checkTime();
        assertEquals(-1, prefs.getLong("check_state_timestamp", -1));
        assertEquals(-1, prefs.getInt("check_state_ignore_id", -1));

        prefs.edit().putBoolean("pref_job", true).commit();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        checkTime();
        assertEquals(1, jobs.getAllPendingJobs().size());
        assertEquals(JobCheckState.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        ActivityController<Activity_CheckState> screen = Robolectric.buildActivity(Activity_CheckState.class, shadowOf(app).getNextStartedActivity());
        share(screen.get(), Context.JOB_SCHEDULER_SERVICE);
        screen.setup();
        screen.get().findViewById(R.id.health_i_am_ok).performClick();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    /** The check-state settings open the scheduler with only the check action and only schedules that hold it. */
    @Test
    public void checkStateSettingsOpenTheirSchedules() throws Exception {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        for (int action : new int[]{3000, 3006}) {
            db.execSQL("INSERT INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES (?,?,?,?)", new Object[]{"s" + action, "1111111", 0, 1});
            db.execSQL("INSERT INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES (last_insert_rowid(),?,?,?,?)", new Object[]{"08:00", action, 0, 1});
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
        Activity_Settings_CheckState settings = Robolectric.buildActivity(Activity_Settings_CheckState.class).setup().get();
        android.preference.Preference schedule = settings.findPreference("pref_checkstate_schedule");
        schedule.getOnPreferenceClickListener().onPreferenceClick(schedule);
        Activity_Shedulers list = Robolectric.buildActivity(Activity_Shedulers.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("s3006", ((Cursor) rows.getAdapter().getItem(0)).getString(1));
        JSONArray actions = new JSONArray(prefs.getString("actions", ""));
        assertEquals(1, actions.length());
        assertEquals(3006, actions.getJSONObject(0).getInt("action_code"));
    }

    // ---------------------------------------------------------------- helpers

    private PreferenceFragmentCompat openAccelerometerSettings() {
        Activity main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        main.findViewById(R.id.accel_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Settings_Accelerometer.class.getName(), intent.getComponent().getClassName());
        Activity_Settings_Accelerometer activity = Robolectric.buildActivity(Activity_Settings_Accelerometer.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private static void choose(Preference preference, String value) {
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        ((ListPreference) preference).setValue(value);
    }

    /** One accelerometer sample; the manager drops samples closer than 100 ms (wall clock). */
    private void sensor(float x, float y, float z) throws InterruptedException {
        Thread.sleep(120);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        // a tracker start waits 1 s
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The schedule's check-state time fires (the broadcast Alarm_Sheduler sends); the alarm screen opens. */
    private ActivityController<Activity_CheckState> scheduledCheck() {
        checkTime();
        assertTrue(prefs.getLong("check_state_timestamp", -1) > 0);
        assertEquals(1, alarms(app, Receiver_CheckState.class).size());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_CheckState.class.getName(), intent.getComponent().getClassName());
        ActivityController<Activity_CheckState> controller = Robolectric.buildActivity(Activity_CheckState.class, intent);
        share(controller.get(), Context.ALARM_SERVICE);
        controller.setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }

    private void checkTime() {
        app.sendBroadcast(new Intent("scheduler_event").setPackage(app.getPackageName())
                .putExtra("action_code", 3006).putExtra("app_package", app.getPackageName()).putExtra("alarm_id", 5));
        ShadowLooper.idleMainLooper();
    }

    /** One system service for every context, as on a device. */
    private void share(Context context, String service) {
        while (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() != null)
            context = ((ContextWrapper) context).getBaseContext();
        ((ShadowContextImpl) Shadow.extract(context)).setSystemService(service, app.getSystemService(service));
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context, Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName()))
                result.add(a);
        }
        return result;
    }

    private static SignalStrength gsm(int rssi) {
        CellSignalStrengthGsm gsm = ReflectionHelpers.callConstructor(CellSignalStrengthGsm.class,
                ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, Integer.MAX_VALUE));
        return ReflectionHelpers.callConstructor(SignalStrength.class,
                ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
                ClassParameter.from(CellSignalStrengthGsm.class, gsm),
                ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
                ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
                ClassParameter.from(CellSignalStrengthLte.class, new CellSignalStrengthLte()),
                ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
    }

    private Intent nextStarted(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                return intent;
        }
        fail("not started: " + cls.getSimpleName());
        return null;
    }
}
