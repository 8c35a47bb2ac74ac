package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.app.rtt.dao.LocationDao;
import com.app.rtt.location.LocationEventListener;
import com.app.rtt.location.LocationHelper;
import com.app.rtt.settings.adaptive.AdaptiveHandler;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CellLocatorStandIn;

/**
 * Tracking jobs entered the way the program enters them (main-screen buttons, the alarms and jobs
 * it arms, the broadcasts it sends), fed with fixes made here (Robolectric's GPS provider) and cell
 * positions from the cell locator stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

    Application app;
    SharedPreferences prefs;
    LocationManager lm;
    CellLocatorStandIn locator;
    /** Started-service intents drained so far and not yet looked at. */
    final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // commit() writes at once, so the app reads these values on its first start.
        prefs.edit().putBoolean("privacy_policy", true).putBoolean("imei_valid", true).putString("pref_sbor_type", "1")
                .putString("send_interval_custom", "40").putBoolean("notgps_alert", false).commit();
        // The singletons outlive a test's Application
        LocationEventListener.getInstance().setListener(null);
        // This is the application's LocationManager; runStarted swaps in the started service's
        // own.
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        if (locator != null)
            locator.stop();
    }

    @Test
    public void continuousTrackingFromStartToStop() throws Exception {
        prefs.edit().putString("custom_sbor_type", "0").putBoolean("pref_event_gpsfind", true).putBoolean("pref_event_gpslost", true).commit();
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        idle(1);
        assertEquals(4, prefs.getInt("Service_start_type", 0));
        assertNotNull(alarm(app, "Alarm_AllTimeGpsChecker"));
        ServiceController<Service_AllTimeGps> service = runStarted(Service_AllTimeGps.class);
        assertEquals(app.getString(R.string.notification_gps_wait), notificationText(3377));

        fix(55.7512, 37.6184, 1.5f, 0);     // first fix: sent at once
        fix(55.7520, 37.6190, 1.5f, 0);     // history only, the read alarm has not come
        fireRead(service.get());
        fix(55.7530, 37.6200, 1.5f, 0);     // the read alarm asked for it
        List<String> queue = queued(4);
        assertEquals(3, queue.size());      // fix 1: start event 100 and fix event 117; fix 3
        assertTrue(queue.get(0), queue.get(0).contains(",A,55.751200,37.618400,") && queue.get(0).contains(",100|1|"));
        assertTrue(queue.get(1), queue.get(1).contains(",117|0|"));
        assertTrue(queue.get(2), queue.get(2).contains(",A,55.753000,37.620000,"));
        assertEquals("55.753", prefs.getString("last_lat", ""));
        assertEquals(app.getString(R.string.notification_gps_read), notificationText(3377));
        waitFor(() -> historyLatitudes().containsAll(List.of(55.7512, 55.752, 55.753)));

        // No fix for 10 s: the next satellite report loses it
        idle(11);
        // An empty satellite report is what makes the tracker check how old its last fix is.
        shadowOf(lm).simulateGnssStatus(new android.location.GnssStatus.Builder().build());
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.notification_gps_lost), notificationText(3377));
        // queued() keeps every Service_Send intent it has seen, so this returns all records since
        // start and index 3 is the fourth.
        queue = queued(4);                  // the fix-lost event goes out with the last position
        assertTrue(queue.get(3), queue.get(3).contains(",P,55.753000,37.620000,") && queue.get(3).contains(",116|0|"));

        // Android 6 wake-up for continuous tracking: the device going idle wakes the screen
        prefs.edit().putBoolean("pref_wakeup_device", true).putString("pref_wakeup_mode", "0").commit();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED).setPackage(app.getPackageName()));
        // The wake lock may be taken after the broadcast handler returns, so this polls instead of
        // checking once.
        waitFor(() -> ShadowPowerManager.getLatestWakeLock() != null
                && "com.app.realtimetracker:WAKEUP".equals(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag()));

        // Robolectric's ActivityManager lists only the services set here, so the tracker looks
        // stopped unless it is named.
        running(Service_AllTimeGps.class);
        main.findViewById(R.id.btn_stop).performClick();
        assertEquals(0, prefs.getInt("Service_start_type", 0));
        assertEquals(Service_AllTimeGps.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarm(app, "Alarm_AllTimeGpsChecker"));
        // Destroying the service is what should remove notification 3377.
        service.destroy();
        assertNull(notificationText(3377));
    }

    @Test
    public void economyTrackingFallsBackToCellAndRepeats() throws Exception {
        prefs.edit().putBoolean("econom_mode", true).putString("econom_sbor_type", "1").putString("wait_interval_econom", "60").commit();
        cellLocator(12345, 55.7, 37.5);
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        idle(1);
        assertEquals(2, prefs.getInt("Service_start_type", 0));
        ShadowAlarmManager.ScheduledAlarm repeat = alarm(app, "Service_OneTimeGps");
        // The repeat interval in milliseconds: 310 s.
        assertEquals(310_000, repeat.interval);

        ServiceController<Service_OneTimeGps> service = runStarted(Service_OneTimeGps.class);
        // The cell is set on the service's own TelephonyManager, which is the one the service
        // queries.
        cell(service.get(), 12345);
        assertEquals(app.getString(R.string.notification_gps_wait), notificationText(3377));
        // Fires the wait-stop alarm now instead of letting 60 s pass on the clock.
        fireAlarm(alarm(service.get(), "wait_gps_stop_intent"));   // no GPS fix within wait_interval_econom
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        List<String> queue = queued(2);
        assertEquals(1, queue.size());
        assertTrue(queue.get(0), queue.get(0).contains(",V,55.700000,37.500000,"));
        assertEquals("12345", locator.requests().get(0).get("cellid"));
        assertEquals("55.7", prefs.getString("last_lat", ""));
        service.destroy();
        assertEquals(app.getString(R.string.notification_gps_sleep), notificationText(100005));

        fireAlarm(repeat);
        assertNotNull(nextStarted(Service_OneTimeGps.class));
    }

    @Test
    public void powerDisconnectSwitchesContinuousToEconomy() {
        prefs.edit().putBoolean("econom_mode", false).putString("power_disconnected", "1").putBoolean("pref_event_change_mode", true).commit();
        Commons.StartTracker(new StartSettings(app, "test"));
        idle(1);
        runStarted(Service_AllTimeGps.class);
        running(Service_AllTimeGps.class);

        // The sticky battery state must be in place before the disconnect broadcast, because a
        // handler reading the current state would otherwise not see discharging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper();
        ServiceController<?> power = runStarted(com.app.rtt.power.PowerIntentService.class);
        // Each round moves the clock on by 100 ms, so delayed work in the power service gets to
        // run.
        waitFor(() -> prefs.getInt("Service_start_type", 0) == 2, 100);
        assertTrue(prefs.getBoolean("econom_mode", false));
        assertTrue(prefs.getBoolean("switch_mode", false));
        assertEquals(Service_AllTimeGps.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNotNull(nextStarted(Service_OneTimeGps.class));
        assertNotNull(alarm(app, "Service_OneTimeGps"));
        assertEquals(1, SQL_DataBaseWrapper.GetCount("events_table WHERE event_code = 120"));

        // The switch checker alarm is set on the power service's context, not the application's.
        fireAlarm(alarm(power.get(), "Alarm_Switch_Checker"));
        assertFalse(prefs.getBoolean("switch_mode", true));
    }

    @Test
    public void bootStartsTrackerAsStartAfterRebootSays() {
        prefs.edit().putInt("Service_start_type", 4).putBoolean("econom_mode", false).putString("pref_autostart_new", "0").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        drainStarted();
        assertTrue(started.isEmpty());
        assertEquals(Commons.START_TYPE_OFF, prefs.getInt("Service_start_type", -1));

        prefs.edit().putInt("Service_start_type", 4).putString("pref_autostart_new", "1").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        assertNotNull(nextStarted(Service_AllTimeGps.class));
        // Only the second boot added a start event 100, so the count is exactly 1.
        assertEquals(1, SQL_DataBaseWrapper.GetCount("events_table WHERE event_code = 100"));
    }

    @Test
    public void watchdogRestartsAndThenSwitchesToJobs() {
        // A one-second send interval keeps the tracker's read alarms due during the 36 fixes.
        prefs.edit().putInt("Service_start_type", 4).putString("send_interval_custom", "1").commit();
        // The tracker's location engine whose read alarms the system killed: nothing answers read_intent
        LocationHelper helper = new LocationHelper(app);
        helper.initTelephonyManager();
        helper.initLocationObject();
        helper.init_gps_mode();
        List<Intent> restarts = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            fix(55.75 + i * 0.0001, 37.61, 1, 0);
            ShadowLooper.idleMainLooper();
            drainStarted();
            // Iterates over a copy because matching intents are removed from started inside the
            // loop.
            for (Intent intent : new ArrayList<>(started))
                if (intent.getComponent().getClassName().equals(Service_AllTimeGps.class.getName())) {
                    restarts.add(intent);
                    started.remove(intent);
                }
            if (i == 11)
                assertEquals(2, prefs.getInt("attempts", 0));
        }
        // After 36 fixes (at least 36 s on the clock) there have been two restarts, and a third
        // one is switched to a job.
        assertEquals(2, restarts.size());
        assertTrue(prefs.getBoolean("pref_job", false));
        idle(10);  // third restart: 10 s later, as a job
        JobInfo job = pendingJob(2);
        assertEquals("Service_AllTimeGps", job.getExtras().getString("service_name"));
        runJob(job);
        assertNotNull(nextStarted(Service_AllTimeGps.class));
    }

    @Test
    public void trackFileGetsEachSavedFix() throws Exception {
        File folder = trackFolder("0", "2");
        prefs.edit().putString("custom_sbor_type", "0").commit();
        Commons.StartTracker(new StartSettings(app, "test"));
        idle(1);
        ServiceController<Service_AllTimeGps> service = runStarted(Service_AllTimeGps.class);
        fix(55.7512, 37.6184, 1.5f, 0);
        fix(55.7520, 37.6190, 1.5f, 0);     // not saved: not written
        fireRead(service.get());
        fix(55.7530, 37.6200, 1.5f, 0);
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith("_track.gpx"));
        String gpx = com.lib.tracktools.TrackTools.read_file_as_string(files[0].getPath());
        // Splitting on "<trkpt " gives one more piece than there are points; the two points are
        // fixes 1 and 3.
        assertEquals(2, gpx.split("<trkpt ").length - 1);
        assertTrue(gpx, gpx.contains("lat=\"55.7512000\" lon=\"37.6184000\"") && gpx.contains("lat=\"55.7530000\"") && gpx.trim().endsWith("</gpx>"));
    }

    @Test
    public void adaptiveRecordingPicksModeBySpeedAndKeepsOrDropsFixes() {
        prefs.edit().putString("custom_sbor_type", "0").putString("pref_sbor_type", "0").commit();
        Commons.StartTracker(new StartSettings(app, "test"));
        idle(1);
        ServiceController<Service_AllTimeGps> service = runStarted(Service_AllTimeGps.class);
        AdaptiveHandler adaptive = ((LocationHelper) ReflectionHelpers.getField(service.get(), "locHelper")).getAdaptiveHandler();
        waitFor(() -> adaptive.getCurrentMode() != null);
        assertEquals(50, adaptive.getCurrentMode().getDistance());   // pedestrian first

        double lat = 55.75;
        fix(lat, 37.61, 20, 0);                     // first fix
        fix(lat += m(10), 37.61, 20, 60);           // first accepted point
        fix(lat + m(30), 37.61, 20, 120);           // 30 m < 50 m: dropped
        fix(lat += m(80), 37.61, 20, 180);          // 80 m: kept
        fix(lat + m(200), 37.61, 20, 360);          // 5 min at 72 km/h: car mode, 200 m < 1000 m: dropped
        fix(lat + m(1500), 37.61, 20, 420);         // kept
        assertEquals(1000, adaptive.getCurrentMode().getDistance());
        List<String> queue = queued(4);
        assertEquals(queue.toString(), 4, queue.size());
        // Locale.US keeps a decimal point whatever the default locale is; lat here is the last
        // kept point.
        assertTrue(queue.get(3), queue.get(3).contains(String.format(java.util.Locale.US, ",A,%.6f,", lat + m(1500))));
        Intent changed = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if ("com.app.rtt.changemode".equals(intent.getAction()) && intent.hasExtra("adaptive_mode"))
                changed = intent;
        // If no changemode broadcast had the extra, changed is null and this throws; otherwise the
        // last such broadcast is checked.
        assertTrue(changed.getStringExtra("adaptive_mode"), changed.getStringExtra("adaptive_mode").contains("\"nameId\":2"));
    }

    // ---------------------------------------------------------------- helpers

    static void idle(long seconds) {
        // Moves the main looper's clock on and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static double m(double metres) {
        // Metres to degrees of latitude at about 111195 m per degree, so m(10) is about 0.0000899
        // degrees.
        return metres / 111195.0;
    }

    /** A GPS fix after 1 s (the provider's minimum interval), its time offsetSec after the clock's now. */
    void fix(double lat, double lon, float speed, long offsetSec) {
        // Waiting 1 s first keeps consecutive fixes at least the provider's minimum interval
        // apart.
        idle(1);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setAccuracy(5);
        // Only the wall time is shifted by offsetSec; elapsed realtime stays at the clock's now.
        l.setTime(System.currentTimeMillis() + offsetSec * 1000);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** Creates the last started service of this class with its start intent and starts it. */
    <T extends Service> ServiceController<T> runStarted(Class<T> cls) {
        return runStarted(cls, ctx -> { });
    }

    /** As runStarted, with beforeStart run on the created service (its own system services). */
    <T extends Service> ServiceController<T> runStarted(Class<T> cls, java.util.function.Consumer<Context> beforeStart) {
        // The service is created before beforeStart runs, so the hook can set up its system
        // services before onStartCommand.
        ServiceController<T> controller = Robolectric.buildService(cls, nextStarted(cls)).create();
        beforeStart.accept(controller.get());
        controller.startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Later fixes go to the service's LocationManager, the one its listeners were registered
        // on.
        lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        return controller;
    }

    void drainStarted() {
        Intent intent;
        // Each intent can be read from the shadow only once, so all of them are kept in started
        // for lookups by class.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            started.add(intent);
    }

    Intent nextStarted(Class<?> cls) {
        drainStarted();
        for (Intent intent : started)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                // Returning right after the removal keeps the loop from going on over a changed
                // list.
                started.remove(intent);
                return intent;
            }
        // fail throws, so the return below is never reached.
        fail("not started: " + cls.getSimpleName());
        return null;
    }

    /** Records handed to Service_Send (tracker type) so far, in order. */
    List<String> queued(int trackerType) {
        drainStarted();
        List<String> records = new ArrayList<>();
        // Intents are not removed here, so each call counts every record from the start.
        for (Intent intent : started)
            if (intent.getComponent().getClassName().equals(Service_Send.class.getName())) {
                assertEquals(trackerType, intent.getIntExtra("tracker_type", -1));
                records.addAll(intent.getStringArrayListExtra("data_to_queue"));
            }
        return records;
    }

    /** Makes ActivityManager report these services as started. */
    static void running(Class<?>... classes) {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> cls : classes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), cls.getName());
            info.started = true;
            list.add(info);
        }
        // The list is replaced as a whole; services left out are reported as not running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    String notificationText(int id) {
        for (android.service.notification.StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
            if (n.getId() == id)
                return String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        return null;
    }

    /** The alarm that ctx set for this action or component (class simple name), null if none. */
    static ShadowAlarmManager.ScheduledAlarm alarm(Context ctx, String name) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Matching on "." plus the name keeps one class name from matching another that merely
            // ends the same way.
            if (name.equals(intent.getAction()) || (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("." + name)))
                return alarm;
        }
        return null;
    }

    static void fireAlarm(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Fires the continuous tracker's read alarm and waits until the tracker has set the next one. */
    static void fireRead(Context service) {
        ShadowAlarmManager.ScheduledAlarm read = alarm(service, "read_intent");
        fireAlarm(read);
        // Compared by reference: a new alarm object means the tracker set it again, and no alarm
        // at all also ends the wait.
        waitFor(() -> alarm(service, "read_intent") != read);
    }

    JobInfo pendingJob(int id) {
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (job.getId() == id)
                return job;
        fail("no job " + id);
        return null;
    }

    /** Runs the job the way the system would: its JobService gets onStartJob. */
    void runJob(JobInfo job) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.job.JobService> cls = (Class<? extends android.app.job.JobService>) Class.forName(job.getService().getClassName());
            android.app.job.JobService service = Robolectric.buildService(cls).create().get();
            // Only the job id and the extras carry values; every other field is left null, 0 or
            // false.
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            ShadowLooper.idleMainLooper();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Cell locator stand-in knowing one cell (MCC 250, MNC 01, LAC 7800), pointed at by lbs_service_url. */
    void cellLocator(int cellId, double lat, double lon) throws Exception {
        locator = new CellLocatorStandIn().addCell("250", "01", 7800, cellId, lat, lon, 900);
        locator.start(0);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        prefs.edit().putString(Commons.PREF_LBS_SERVICE_URL, locator.url()).commit();
    }

    /** The serving GSM cell that ctx's TelephonyManager reports. */
    static void cell(Context ctx, int cellId) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // "25001" is MCC 250 followed by MNC 01, the same cell the locator knows.
        shadowOf(tm).setNetworkOperator("25001");
        List<CellInfo> cells = Collections.singletonList(CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(cellId).setLac(7800).setMcc("250").setMnc("01").build()).build());
        shadowOf(tm).setAllCellInfo(cells);
    }

    /** File writing on into a fresh folder that the app folder tree grants. */
    File trackFolder(String format, String changeType) {
        File folder = new File(app.getFilesDir(), "track");
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADocuments");
        // The persisted grant is what makes the app accept the tree as granted.
        app.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        prefs.edit().putBoolean("pref_file_activate_write", true).putString("file_format", format).putString("file_change_type", changeType)
                .putString("track_folder", folder.getPath()).putString("app_folder_tree", tree.toString()).commit();
        return folder;
    }

    List<Double> historyLatitudes() {
        try {
            LocationDao dao = ((App_Application) app).getDatabase().locationDao();
            List<Double> result = new ArrayList<>();
            for (LocationDao.LocationFull row : App_Application.getExecutorService().submit(() -> dao.getLocationsFull(0)).get())
                result.add(Math.round(row.latitude * 10000) / 10000.0);
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 0);
    }

    /** Polls (the main looper idled, its clock moved on by stepMs each round) for up to 10 s. */
    static void waitFor(BooleanSupplier condition, long stepMs) {
        // The 10 s limit is wall time, not looper time; with stepMs 0 each round runs due tasks
        // without moving the clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.getAsBoolean())
                return;
            try {
                // The sleep gives background threads, such as the database executor, time to
                // finish.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met");
    }
}
