package com.app.realtimetracker;

import static com.app.realtimetracker.TrackingJobsTest.alarm;
import static com.app.realtimetracker.TrackingJobsTest.fireAlarm;
import static com.app.realtimetracker.TrackingJobsTest.idle;
import static com.app.realtimetracker.TrackingJobsTest.running;
import static com.app.realtimetracker.TrackingJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.app.rtt.power.PowerIntentService;
import com.lib.tracktools.TrackTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Rules, branches and error paths the tracking jobs rest on (helpers in TrackingJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

    /**
     * The helpers and shared state live in a TrackingJobsTest instance, so its setUp and tearDown
     * are called from here by hand.
     */
    private final TrackingJobsTest t = new TrackingJobsTest();

    @Before
    public void setUp() {
        t.setUp();
    }

    @After
    public void tearDown() {
        t.tearDown();
    }

    /**
     * Commits econom_mode before StartTracker so the start sees the mode: true leads to
     * Service_OneTimeGps, false to Service_AllTimeGps in these tests.
     */
    private void start(boolean econom) {
        t.prefs.edit().putBoolean("econom_mode", econom).commit();
        Commons.StartTracker(new StartSettings(t.app, "test"));
        idle(1);
    }

    @Test
    public void cellOnlyContinuousModeSendsTheLocatorsPosition() throws Exception {
        t.prefs.edit().putString("custom_sbor_type", "10").commit();
        t.cellLocator(12345, 55.7, 37.5);
        start(false);
        ServiceController<Service_AllTimeGps> service = t.runStarted(Service_AllTimeGps.class);
        // The service is given the cell the locator knows, so the notification shows the cell-mode
        // text.
        TrackingJobsTest.cell(service.get(), 12345);
        assertEquals(t.app.getString(R.string.notification_lbs), t.notificationText(100005));
        // Firing the cell refresh makes the service ask the locator. The test waits until the
        // locator's latitude shows up in the history.
        fireAlarm(alarm(service.get(), "lbs_update_intent"));
        waitFor(() -> t.historyLatitudes().contains(55.7));
        TrackingJobsTest.fireRead(service.get());     // armed in cell-only mode too
        List<String> queue = t.queued(4);
        assertEquals(1, queue.size());
        // Exactly one point is queued. It carries the V flag and the locator's coordinates with
        // six decimals.
        assertTrue(queue.get(0), queue.get(0).contains(",V,55.700000,37.500000,"));
        assertNotNull(alarm(service.get(), "lbs_update_intent"));   // next cell refresh
    }

    @Test
    public void oneTimeCellFixOfAnUnknownCellIsAPing() throws Exception {
        // last_lat and last_lon give a failed cell lookup something to fall back on. The expected
        // ping carries exactly these values.
        t.prefs.edit().putString("econom_sbor_type", "10").putString("last_lat", "55.1").putString("last_lon", "37.2").commit();
        t.cellLocator(12345, 55.7, 37.5);
        start(true);
        // Cell 999 is not known to the locator, so the lookup fails.
        ServiceController<Service_OneTimeGps> service = t.runStarted(Service_OneTimeGps.class, ctx -> TrackingJobsTest.cell(ctx, 999));
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("999", t.locator.requests().get(0).get("cellid"));    // the locator answered 404
        List<String> queue = t.queued(2);
        assertEquals(1, queue.size());
        assertTrue(queue.get(0), queue.get(0).contains(",P,55.100000,37.200000,"));
    }

    @Test
    public void gpsProviderOff() {
        // continuous GPS mode with the alert on: the location settings alert opens
        t.prefs.edit().putString("custom_sbor_type", "0").putBoolean("notgps_alert", true).commit();
        start(false);
        // gpsOff runs as the service's setup callback, so the provider is already off when the
        // service checks it.
        t.runStarted(Service_AllTimeGps.class, TrackingRulesTest::gpsOff);
        Intent alert = shadowOf(t.app).getNextStartedActivity();
        assertEquals(Activity_GPS_LBS_off.class.getName(), alert.getComponent().getClassName());
        assertEquals(0, alert.getIntExtra("who", -1));

        // economy GPS mode with the alert off: the last position goes out as a ping at once
        Commons.StopTracker(t.app, true, "test", "0");
        // The tracker was stopped first so this start begins clean. start(true) sets econom_mode
        // again.
        t.prefs.edit().putString("econom_sbor_type", "0").putBoolean("notgps_alert", false).putString("last_lat", "55.1").putString("last_lon", "37.2").commit();
        start(true);
        ServiceController<Service_OneTimeGps> service = t.runStarted(Service_OneTimeGps.class, TrackingRulesTest::gpsOff);
        List<String> queue = t.queued(2);
        // Only the last queued entry is checked. It must be the ping with the stored position.
        assertTrue(queue.get(queue.size() - 1), queue.get(queue.size() - 1).contains(",P,55.100000,37.200000,"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Switches the provider off through the shadow of the service's own LocationManager.
     */
    private static void gpsOff(Context service) {
        shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    @Test
    public void economyTakesAccuracyEconomFixesAndSendsTheLast() {
        // With accuracy_econom "2", the first fix sends nothing and the second one is sent. The
        // expected A point has the second fix's coordinates.
        t.prefs.edit().putString("econom_sbor_type", "0").putString("accuracy_econom", "2").commit();
        start(true);
        ServiceController<Service_OneTimeGps> service = t.runStarted(Service_OneTimeGps.class);
        // The wait alarm is armed at start. A fix arriving in time cancels it.
        assertNotNull(alarm(service.get(), "wait_gps_stop_intent"));
        t.fix(55.7512, 37.6184, 1, 0);
        assertNull(alarm(service.get(), "wait_gps_stop_intent"));   // a fix came in time
        assertTrue(t.queued(2).isEmpty());
        t.fix(55.7530, 37.6200, 1, 0);
        List<String> queue = t.queued(2);
        assertEquals(1, queue.size());
        assertTrue(queue.get(0), queue.get(0).contains(",A,55.753000,37.620000,"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void chargerKeepsAContinuousTrackerContinuousAndCheckerRestartsIt() {
        // "standard on charger": PowerIntentService stores the mode to leave (econom_mode=true), then SwitchEcoMode
        t.prefs.edit().putString("power_connected", "1").commit();
        start(false);
        t.runStarted(Service_AllTimeGps.class);
        // The sticky battery intent goes out before POWER_CONNECTED so the charging status can be
        // read when the power event is handled.
        t.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        t.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(0);
        ServiceController<PowerIntentService> power = t.runStarted(PowerIntentService.class);
        // Waits for switch_mode with a limit of 100 instead of the default.
        waitFor(() -> t.prefs.getBoolean("switch_mode", false), 100);
        assertFalse(t.prefs.getBoolean("econom_mode", true));
        // The same 4 is expected again after the timer restart below.
        assertEquals(4, t.prefs.getInt("Service_start_type", 0));
        assertNotNull(t.nextStarted(Service_AllTimeGps.class));
        // Alarms are kept per AlarmManager, so this one is looked up on the application context.
        assertNull(alarm(t.app, "Service_OneTimeGps"));            // no economy repeat

        // the continuous service died during the switch: the switch checker starts it again
        fireAlarm(alarm(power.get(), "Alarm_Switch_Checker"));
        // The checker clears switch_mode once it has run.
        assertFalse(t.prefs.getBoolean("switch_mode", true));
        assertNotNull(t.nextStarted(Service_AllTimeGps.class));
    }

    @Test
    public void watchdogsRestartADeadContinuousTracker() {
        t.prefs.edit().putBoolean("pref_timer_mode", true).commit();
        start(false);
        ServiceController<Service_AllTimeGps> service = t.runStarted(Service_AllTimeGps.class);
        // the checker alarm re-arms itself while the service runs, restarts it when it is gone
        running(Service_AllTimeGps.class);
        fireAlarm(alarm(t.app, "Alarm_AllTimeGpsChecker"));
        assertNotNull(alarm(t.app, "Alarm_AllTimeGpsChecker"));
        running();
        fireAlarm(alarm(t.app, "Alarm_AllTimeGpsChecker"));
        assertNotNull(t.nextStarted(Service_AllTimeGps.class));

        // timer mode: TimerService (started by the service) finds the tracker gone and restarts it
        ServiceController<TimerService> timer = t.runStarted(TimerService.class);
        // TimerService restarts the tracker on its own schedule, so the started intents are
        // drained on every round.
        waitFor(() -> {
            t.drainStarted();
            return t.started.stream().anyMatch(i -> i.getComponent().getClassName().equals(Service_AllTimeGps.class.getName()));
        });
        assertEquals(4, t.prefs.getInt("Service_start_type", 0));
        timer.destroy();                               // continuous mode still on: it comes back
        assertNotNull(t.nextStarted(TimerService.class));
        service.destroy();
    }

    @Test
    public void offlineModeWritesANewFilePerStartAndSendsNothing() throws Exception {
        // The tracker writes PLT files into this folder.
        File folder = t.trackFolder("3", "2");
        t.prefs.edit().putString("custom_sbor_type", "0").putBoolean("pref_file_offline", true).commit();
        start(false);
        ServiceController<Service_AllTimeGps> service = t.runStarted(Service_AllTimeGps.class);
        t.fix(55.7512, 37.6184, 1, 0);
        service.destroy();
        Commons.StopTracker(t.app, true, "test", "0");
        Thread.sleep(1100);                            // the file is named by the start's wall-clock second
        start(false);
        service = t.runStarted(Service_AllTimeGps.class);
        t.fix(55.7530, 37.6200, 1, 0);
        // Offline mode queues nothing for sending.
        assertTrue(t.queued(4).isEmpty());
        File[] files = folder.listFiles();
        // files[1] is taken as the second start's file. It must hold only the second fix.
        Arrays.sort(files);
        assertEquals(2, files.length);
        String plt = TrackTools.read_file_as_string(files[1].getPath());
        // The file must start with the OziExplorer header and hold the second fix with seven
        // decimals.
        assertTrue(plt, plt.startsWith("OziExplorer Track Point File") && plt.contains("55.7530000,37.6200000,0,"));
        assertFalse(plt, plt.contains("55.7512000"));
    }

    @Test
    public void splitSendingRepeatsTheSendAlarmUntilStop() {
        t.prefs.edit().putBoolean("custom_send_all", true).putString("custom_send_time_all", "30").commit();
        start(false);
        // The pref holds seconds: "30" becomes a 30000 ms repeat interval.
        assertEquals(30000, alarm(t.app, "send_by_alarm_intent").interval);
        Commons.StopTracker(t.app, true, "test", "0");
        // Stopping the tracker cancels the send alarm.
        assertNull(alarm(t.app, "send_by_alarm_intent"));
    }
}
