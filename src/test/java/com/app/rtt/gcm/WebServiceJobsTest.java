package com.app.rtt.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Alarm_CheckUpdate;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_CheckPlatform;
import com.app.realtimetracker.Service_CheckUpdate;
import com.app.realtimetracker.Service_SetZone;
import com.app.realtimetracker.StartJobService;
import com.app.rtt.checkstate.Activity_CheckState;
import com.app.rtt.jobs.JobCheckUpdater;
import com.app.rtt.settings.ShareSettingsActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.customtools.CustomTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.WebServiceStandIn;

/** Jobs on the web service: push, remote-control poll and commands. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceJobsTest {
    private WebServiceStandIn web;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        web = WebServiceStandIn.start(0);
        prefs.edit().putString("web_api_host", web.base()).putBoolean("privacy_policy", true).putBoolean("pref_server_control", true)
                .putString("pref_lgt_login", "anna").putString("pref_lgt_passwd", "secret")
                .putString("pref_imei", "356938035643809").commit();
        App_Application.getInstance().getRttConfig().reload();
        freshViewModelFactory();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /** Robolectric keeps androidx' static view-model factory (with an old Application) between tests. */
    static void freshViewModelFactory() throws Exception {
        Field field = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        // The field is static, so the target object is null.
        field.set(null, null);
    }

    /** Message of the dialog shown last. */
    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until done (replies from the stand-in come on worker threads). */
    static void await(BooleanSupplier done) {
        try {
            // Up to 800 rounds of 25 ms, about 20 s. If the condition is never met it returns
            // anyway, and the caller's assertions fail.
            for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        // One last idle runs work posted by the reply that met the condition.
        ShadowLooper.idleMainLooper();
    }

    /** Alarm for the receiver set through context (Robolectric keeps alarms per AlarmManager), or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
        // Only alarms set through this context's AlarmManager are searched. The first match by
        // receiver class is returned.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }

    static ShadowAlarmManager.ScheduledAlarm pollAlarm(Context context) {
        return alarmFor(context, Alarm_Check_Server_Commands.class);
    }

    /** Fires the alarm for Alarm_Check_Server_Commands and runs the service it starts. */
    private void firePoll() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = pollAlarm(app);
        assertNotNull("poll armed", alarm);
        // Sends the PendingIntent and idles so the receiver runs and starts GCMIntentService.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The started service is run on the test thread, so the poll is finished before the test
        // goes on.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }

    @Test
    public void pushArmsPollThatRunsTwoCommands() throws Exception {
        // The log file is named by today's date, so getlog finds it under app_folder/Log.
        File log = new File(app.getFilesDir(), "rtt/Log/" + CustomTools.get_current_date("", 0) + "_rtt.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "line 1\nline 2\n".getBytes(StandardCharsets.UTF_8));
        prefs.edit().putString("app_folder", new File(app.getFilesDir(), "rtt").getPath()).commit();
        // Each poll asks action 4, then 72. The 72 replies hand out blocksettings first and getlog
        // second. log.php accepts any action.
        web.reply("/config.php", "4", "[{\"result\":\"1010\"}]", "[{\"result\":\"1010\"}]")
                .reply("/config.php", "72", "[{\"result\":\"1000\",\"command\":\"blocksettings\"}]",
                        "[{\"result\":\"1000\",\"command\":\"getlog\"}]")
                .reply("/log.php", null, "[{\"result\":\"1000\"}]");

        FCMService fcm = Robolectric.buildService(FCMService.class).create().get();
        // A push with cmd arms the poll alarm. It does not poll by itself.
        fcm.onMessageReceived(new RemoteMessage.Builder("server@fcm").addData("cmd", "1").build());
        firePoll();
        assertTrue(prefs.getBoolean("is_settings_blocked", false));
        // After a command, the next poll is due 86,400,000 ms (24 h) later.
        assertEquals(System.currentTimeMillis() + 86400000, pollAlarm(app).triggerAtTime, 1000);
        firePoll();

        List<WebServiceStandIn.Request> config = web.received("/config.php");
        // Two polls times two actions, 4 and 72.
        assertEquals(4, config.size());
        assertEquals("4", config.get(0).action());
        assertEquals("72", config.get(1).action());
        assertEquals(CustomTools.getMD5String("secret"), config.get(0).fields.get("passmd"));
        assertEquals("rtt", config.get(0).fields.get("app"));
        WebServiceStandIn.Request upload = web.received("/log.php").get(0);
        assertEquals("anna", upload.fields.get("login"));
        assertEquals("356938035643809", upload.fields.get("imei"));
        assertEquals(log.getName(), upload.fileNames.get("filename"));
        // The log goes up unchanged as the multipart file field "filename".
        assertEquals("line 1\nline 2\n", new String(upload.files.get("filename"), StandardCharsets.UTF_8));
    }

    /** Runs one poll as Alarm_Check_Server_Commands (show_result false) or the "check now" item (true) starts it. */
    private void runPoll(boolean showResult) {
        // Runs the service directly with the extras the alarm or the menu item would give it.
        Intent intent = new Intent(app, GCMIntentService.class).putExtra("message", "cmd").putExtra("show_result", showResult);
        Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newTokenIsStoredUnsyncedUntilThePoll() throws Exception {
        FCMService fcm = Robolectric.buildService(FCMService.class).create().get();
        fcm.onNewToken("token-1");
        assertEquals("token-1", prefs.getString("push_code", ""));
        assertFalse(prefs.getBoolean("push_code_sync", true));
        // A new token arms a poll about 1 s ahead.
        assertEquals(System.currentTimeMillis() + 1000, pollAlarm(app).triggerAtTime, 1000);

        // 1001-1003 are handed to the settings screen, any other code marks the token as synced
        web.reply("/config.php", "4", "[{\"result\":\"1003\"}]", "[{\"result\":\"1000\"}]");
        firePoll();
        // The unsynced token is sent as pushcode.
        assertEquals("token-1", web.received().get(0).fields.get("pushcode"));
        Intent sync = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "sync_push_code".equals(i.getAction())).findFirst().orElse(null);
        assertEquals("1003", sync.getStringExtra("code"));
        assertFalse(prefs.getBoolean("push_code_sync", true));
        firePoll();
        assertTrue(prefs.getBoolean("push_code_sync", false));
        // Result 1003 only goes out as a broadcast. No screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resultCodesAndCommands() throws Exception {
        // Replies are used in order per action. 12 and 22 run from the first two polls, 72 from
        // the last four.
        web.reply("/config.php", "4", "[{\"result\":\"1007\"}]", "[{\"result\":\"1008\"}]",
                        "[{\"result\":\"1010\"}]", "[{\"result\":\"1010\"}]", "[{\"result\":\"1010\"}]",
                        "[{\"result\":\"1010\"}]")
                .reply("/config.php", "12", "{\"charge\":{\"chargeon\":\"2\",\"chargeoff\":\"1\"}}")
                .reply("/config.php", "22", "[{\"result\":\"1000\"}]")
                .reply("/config.php", "72", "[{\"result\":\"1000\",\"command\":\"server_id 2\"}]",
                        "[{\"result\":\"1000\",\"command\":\"econom on\"}]",
                        "[{\"result\":\"1000\",\"command\":\"stop\"}]", "[{\"result\":\"1000\",\"command\":\"state\"}]");
        runPoll(false);
        assertEquals("2", prefs.getString("power_connected", ""));
        assertEquals("1", prefs.getString("power_disconnected", ""));
        runPoll(false);
        // The first poll made two requests (4, then 12), so index 3 is the second poll's export
        // with the charge values imported before.
        JSONObject exported = new JSONObject(web.received().get(3).fields.get("Jkey"));
        assertEquals("2", exported.getJSONObject("charge").getString("chargeon"));
        runPoll(false);
        // "server_id 2" sets server1_addr to 2.
        assertEquals(2, prefs.getInt("server1_addr", 0));
        runPoll(false);
        assertTrue(prefs.getBoolean("econom_mode", false));
        // "econom on" stores the mode and Service_start_type 2.
        assertEquals(2, prefs.getInt("Service_start_type", 0));
        runPoll(false);
        // "stop" sets Service_start_type to 0 and opens no screen.
        assertEquals(0, prefs.getInt("Service_start_type", -1));
        assertNull(shadowOf(app).getNextStartedActivity());
        runPoll(false);
        assertEquals(Activity_CheckState.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pollGates() throws Exception {
        // restricted tariff: no poll and no next alarm
        prefs.edit().putInt("tarif_type", 2).commit();
        new Alarm_Check_Server_Commands().onReceive(app, new Intent(app, Alarm_Check_Server_Commands.class));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(pollAlarm(app));
        // no network: marked as failed, next alarm armed
        prefs.edit().putInt("tarif_type", 1).commit();
        // No active network: the receiver marks the poll failed but keeps the alarm.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new Alarm_Check_Server_Commands().onReceive(app, new Intent(app, Alarm_Check_Server_Commands.class));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(prefs.getBoolean("pref_server_control_failed", false));
        assertNotNull(pollAlarm(app));
        // no privacy-policy consent: nothing is asked, a notice instead
        prefs.edit().putBoolean("privacy_policy", false).commit();
        // Without consent the poll sends nothing, even when started from the menu, and posts one
        // notification.
        runPoll(true);
        assertTrue(web.received().isEmpty());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** Pending StartJobService job that starts the named service (Robolectric keeps jobs per context). */
    private static JobInfo job(Context context, String serviceName) {
        // Returns the first pending job whose extras name the service, or null.
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (serviceName.equals(job.getExtras().getString("service_name")))
                return job;
        return null;
    }

    @Test
    public void mainScreenLooksUpThePlatform() {
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        // Services are started through StartJobService jobs carrying the service name in
        // service_name.
        assertEquals(StartJobService.class.getName(), job(main, "Service_CheckPlatform").getService().getClassName());
        assertNotNull(job(main, "Service_CheckUpdate"));

        // The first reply confirms a platform host after "|". The second, 1003, is taken as an
        // unknown device.
        web.reply("/platform.php", null, "1000|maps.example.org", "1003");
        Robolectric.buildService(Service_CheckPlatform.class).create().startCommand(0, 1);
        await(() -> prefs.getBoolean("platform_confirm", false));
        assertEquals("maps.example.org", prefs.getString("m_platform", ""));
        assertEquals("356938035643809", web.received("/platform.php").get(0).fields.get("imei"));
        // an unknown device falls back to the main domain
        Robolectric.buildService(Service_CheckPlatform.class).create().startCommand(0, 1);
        await(() -> !prefs.getBoolean("platform_confirm", true));
        // The fallback is the host and port of the web API.
        assertEquals("127.0.0.1:" + web.port(), prefs.getString("m_platform", ""));
    }

    @Test
    public void updateCheckRearmsItself() {
        prefs.edit().putBoolean("pref_auto_check_updates", true).putBoolean("pref_update_notification", true).commit();
        // The app sends ver 72, so version_code 73 counts as an update.
        web.reply("/param.php", "getversion", "{\"result\":\"1000\",\"version_code\":73,\"version_name\":\"1.7\"}");
        Robolectric.buildService(Service_CheckUpdate.class).create().startCommand(0, 1);
        await(() -> alarmFor(app, Alarm_CheckUpdate.class) != null);
        WebServiceStandIn.Request request = web.received().get(0);
        assertEquals("rtt", request.fields.get("app"));
        assertEquals("72", request.fields.get("ver"));
        assertTrue(prefs.getBoolean("update_available", false));
        assertTrue(prefs.getString("update_params", "").contains("\"version_code\":73"));
        // The next check is 86,400,000 ms (24 h) ahead, within 5 s.
        assertEquals(System.currentTimeMillis() + 86400000, alarmFor(app, Alarm_CheckUpdate.class).triggerAtTime, 5000);
        assertEquals(app.getString(R.string.update_available_message, "1.7"), shadowOf(
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3397))
                .getContentText());

        // the alarm runs the check again; no answer: next try in an hour, through a job with pref_job
        prefs.edit().putBoolean("pref_job", true).commit();
        new Alarm_CheckUpdate().onReceive(app, new Intent());
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(Service_CheckUpdate.class.getName(), again.getComponent().getClassName());
        // There is no second getversion reply, so this check gets no answer.
        Robolectric.buildService(Service_CheckUpdate.class, again).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        await(() -> !jobs.getAllPendingJobs().isEmpty());
        assertEquals(2, web.received().size());
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(JobCheckUpdater.class.getName(), job.getService().getClassName());
        // 3,600,000 ms is one hour.
        assertEquals(3600000, job.getMinLatencyMillis(), 5000);
        // The job finishes at once, returning false, after starting Service_CheckUpdate.
        assertFalse(Robolectric.buildService(JobCheckUpdater.class).create().get().onStartJob(null));
        assertEquals(Service_CheckUpdate.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // switched off: no check and no next date
        long next = prefs.getLong("update_timestamp", 0);
        prefs.edit().putBoolean("pref_auto_check_updates", false).commit();
        Robolectric.buildService(Service_CheckUpdate.class).create().startCommand(0, 1);
        // With checks off, update_timestamp stays as it was.
        assertEquals(next, prefs.getLong("update_timestamp", 0));
    }

    @Test
    public void zoneForms() {
        // The three services run on their own threads, so the request order is not fixed.
        web.reply("/zone.php", null, "1000", "1000", "1000");
        for (String cparam : new String[]{"del", "3,s", "3,e"})
            Robolectric.buildService(Service_SetZone.class, new Intent().putExtra("cparam", cparam)).create().startCommand(0, 1);
        await(() -> web.received().size() == 3);
        List<WebServiceStandIn.Request> zones = web.received("/zone.php");
        // Expected ztype/type pairs for "del", "3,s" and "3,e", compared as a set because the
        // order varies.
        String[] expected = {"9/", "3/2", "3/1"};
        for (WebServiceStandIn.Request zone : zones) {
            assertEquals("anna", zone.fields.get("username"));
            assertTrue(java.util.Arrays.asList(expected).contains(zone.fields.get("ztype") + "/" + zone.fields.get("type")));
        }
        assertEquals(3, zones.stream().map(z -> z.fields.get("ztype") + "/" + z.fields.get("type")).distinct().count());
    }

    @Test
    public void shareSettingsFromDrawer() {
        // The first get returns two friends, the second an empty answer. The first set is accepted
        // with 1000, the second refused with 1001.
        web.reply("/param.php", "friend_tracker_get", "[{\"result\":1000,\"data\":{\"boris\":0,\"vera\":1}}]", "")
                .reply("/param.php", "friend_tracker_set", "[{\"result\":1000}]", "[{\"result\":1001}]");
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(Menu.FIRST + 2, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShareSettingsActivity share = Robolectric.buildActivity(ShareSettingsActivity.class, intent).setup().get();
        RecyclerView list = share.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Measure and layout create the view holders clicked below.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("356938035643809", web.received().get(0).fields.get("imei"));

        // boris made visible, vera hidden, then uploaded
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tracker_recycle).performClick();
        ((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_item)).setChecked(false);
        share.findViewById(R.id.save_button).performClick();
        await(() -> web.received().size() == 2);
        // Only friends left visible are sent, so just boris.
        assertEquals("boris", web.received().get(1).fields.get("users"));
        await(() -> share.findViewById(com.lorvito.updater.R.id.progress).getVisibility() == View.GONE);
        // An accepted upload shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.save_button).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A refused upload shows share_not_upload.
        assertEquals(app.getString(R.string.share_not_upload), ShadowToast.getTextOfLatestToast());

        // opened again without an answer: the list last loaded is shown
        ShareSettingsActivity again = Robolectric.buildActivity(ShareSettingsActivity.class, intent).setup().get();
        RecyclerView cached = again.findViewById(R.id.recycler_view);
        await(() -> cached.getAdapter().getItemCount() == 2);
        // Four requests: get, set, set and the empty get of the second screen.
        assertEquals(4, web.received().size());
        assertEquals(View.GONE, again.findViewById(R.id.refresh_button).getVisibility());
    }

    @Test
    public void shareSettingsWithoutFriendsSaysSo() {
        // An empty data object means no friends.
        web.reply("/param.php", "friend_tracker_get", "[{\"result\":1000,\"data\":{}}]");
        ShareSettingsActivity share = Robolectric.buildActivity(ShareSettingsActivity.class).setup().get();
        TextView none = share.findViewById(R.id.no_friend_text);
        await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_friend_text), none.getText().toString());
    }
}
