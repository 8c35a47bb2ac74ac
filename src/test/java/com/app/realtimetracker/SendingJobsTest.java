package com.app.realtimetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.app.rtt.location.LocationData;
import com.app.rtt.location.LocationEventListener;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.settings.ServerSettingsActivity;
import com.app.rtt.settings.config.ServerMonitoring;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.WebApi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.TrackingServerStandIn;

/**
 * Sending jobs fed by fixes made here: the tracking service gets them the way LocationHelper hands
 * them on (LocationEventListener), builds the rtt006 records and the second server's packets, and
 * Service_Send takes them to TrackingServerStandIn on 127.0.0.1 as the settings point it there.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingJobsTest {
    private static final String IMEI = "356938035643809";
    private final TrackingServerStandIn server = new TrackingServerStandIn();
    private Application app;
    private SharedPreferences prefs;
    private ServerMonitoring mon;
    private ServiceController<Service_Send> send;
    /**
     * Every started service, so tearDown can destroy each of them.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This 80 is the battery field in the expected record below.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // commit() writes synchronously, so every test starts with no failed send and tariff 0.
        prefs.edit().putBoolean("send_failed", false).putInt("tarif_type", 0).commit();
        mon = App_Application.getInstance().getRttConfig().getServerMonitoring();
        mon.setPrimaryImei(IMEI);
    }

    @After
    public void tearDown() {
        server.stop();
        for (ServiceController<?> s : services) s.destroy();   // ends their threads
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fixesGoInFramesRefusedOnesStayQueuedAndTariffAnswersApply() throws Exception {
        // Replies are used in order, one per frame: "2" refuses the first fix, "3" and "0" answer
        // the queued row and the second fix, and "4" answers the third.
        server.replyNext("2");
        server.replyNext("3");
        server.replyNext("0");
        server.replyNext("4");
        pointPrimaryAt(server.startPrimary(0));
        // Server control starts on so the "4" reply can be seen turning it off.
        prefs.edit().putBoolean("pref_server_control", true).commit();
        startTracking();

        feed(55.7512, 0);   // refused: kept in coords_queue
        await(() -> rows("coords_queue") == 1 && !sending());
        assertTrue(prefs.getBoolean("send_failed", false));
        assertTrue(server.records().isEmpty());

        feed(55.7520, 1);   // the queued row ("3": paid tariff), then the new fix
        await(() -> server.records().size() == 2 && rows("coords_queue") == 0 && !sending());
        assertFalse(prefs.getBoolean("send_failed", true));
        assertEquals(1, prefs.getInt("tarif_type", 0));

        feed(55.7531, 2);   // "4": restricted tariff, server control off
        await(() -> server.records().size() == 3 && !sending());
        assertEquals(2, prefs.getInt("tarif_type", 0));
        assertFalse(prefs.getBoolean("pref_server_control", true));

        // Speed 10 m/s becomes 36 (km/h), then 7 satellites, accuracy 8 and battery 80; fix 0
        // shows 221320.
        assertEquals("141123,221320,A,55.751200,37.618400,36,0,0,7,8,0,80,0,0,0,0,0,", server.records().get(0));
        // Each step of n adds 10 s, so fix 2 shows 221340.
        assertTrue(server.records().get(2).startsWith("141123,221340,A,55.753100,"));
        assertEquals(Arrays.asList(IMEI, IMEI, IMEI), server.imeis());
    }

    @Test
    public void economyPointWaitsWhileTheServerIsDownAndLeavesWhenInternetReturns() throws Exception {
        // The socket is closed at once, so the port is free but nothing listens until
        // startPrimary(port) below.
        int port = freePort();
        pointPrimaryAt(port);   // nothing listens there yet
        prefs.edit().putInt("Service_start_type", 2).putString("econom_sbor_type", "0").putBoolean("is_internet", true)
                .putBoolean("pref_event_internetoff", true).putBoolean("pref_event_interneton", true).commit();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        services.add(Robolectric.buildService(Service_OneTimeGps.class).create().startCommand(0, 1));   // an economy read
        feed(55.7512, 0);
        await(() -> prefs.getBoolean("send_failed", false) && rows("coords_queue") == 1 && !sending());
        TrackingJobsTest.running();   // it stops after the run

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network plus the connectivity broadcast makes the app see the internet as
        // lost.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("is_internet", true));

        server.startPrimary(port);
        // A local HTTP server answers 200 with no body to any path, so the reachability check
        // passes without outside network.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);   // the reachability probe
        web.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        web.start();
        prefs.edit().putString(WebApi.PREF_HOST, "http://127.0.0.1:" + web.getAddress().getPort()).commit();
        // The saved network comes back and the broadcast reports the internet as returned.
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> prefs.getBoolean("is_internet", false));
        web.stop(0);
        // The return of the internet started Service_Send again; its new intent is taken from the
        // started-service queue.
        startSend();
        await(() -> server.records().size() == 1 && rows("coords_queue") == 0 && !sending());

        assertTrue(server.records().get(0).startsWith("141123,221320,A,55.751200,"));
        assertFalse(prefs.getBoolean("send_failed", true));
        assertEquals(Arrays.asList("112", "113"), eventCodes());   // they go with the next economy read
    }

    @Test
    public void splitSendingKeepsPointsUntilSendNowWhichSendsThemInBatches() throws Exception {
        pointPrimaryAt(server.startPrimary(0));
        // collect every 10 s, send apart: 180 s (18 points) kept in memory, beyond that in coords_queue
        prefs.edit().putBoolean("custom_send_all", true).putString("send_interval_custom", "10").commit();
        startTracking();
        feed(55.7000, 0);   // the sender's first start sends at once
        await(() -> server.records().size() == 1 && !sending());
        for (int n = 1; n <= 40; n++) feed(55.7000 + n * 0.0001, n);
        // Of fixes 1 to 40, 38 end up in coords_queue and 2 stay in memory.
        await(() -> rows("coords_queue") == 38);
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        View card = main.findViewById(R.id.queue_type_recycle);

        queueMenu(card, R.string.menu_queue_send);
        await(() -> server.records().size() == 41 && !sending());
        // The first fix went alone, then the 38 queued rows as 20 and 18, then the 2 points held
        // in memory: 41 records.
        assertEquals(Arrays.asList(1, 20, 18, 2), server.frames());
        assertEquals(0, rows("coords_queue"));
        for (int n = 0; n <= 40; n++)   // all, in the order of the fixes
            assertEquals(String.format(Locale.US, "%.6f", 55.7 + n * 0.0001), server.records().get(n).split(",")[3]);

        for (int n = 41; n < 60; n++) feed(55.7000 + n * 0.0001, n);
        await(() -> rows("coords_queue") == 19);
        queueMenu(card, R.string.menu_queue_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows("coords_queue"));
    }

    @Test
    public void eventsAllowedByTheirPrefsLeaveWithTheNextFrame() throws Exception {
        pointPrimaryAt(server.startPrimary(0));
        prefs.edit().putBoolean("pref_event_gpslost", true).putBoolean("pref_event_gpsfind", false).commit();
        startTracking();
        feed(55.7512, 0);
        await(() -> server.records().size() == 1 && !sending());
        LocationEventListener.getInstance().fixLost();       // 116 on: sent at once with the last position
        await(() -> server.records().size() == 2 && !sending());
        LocationEventListener.getInstance().fixAcuired();    // 117 off
        prefs.edit().putInt("tarif_type", 2).commit();
        LocationEventListener.getInstance().fixLost();       // tariff 2: no events ...
        com.app.rtt.events.Events.makeEvent(app, 0, 106, "1"); // ... but SOS, as the SOS screen raises it
        // Only the SOS was stored: gpsfind is off, and tariff 2 kept the second loss out.
        assertEquals(Arrays.asList("106"), eventCodes());

        feed(55.7520, 1);
        await(() -> server.records().size() == 3 && !sending());
        // Sent events leave events_table.
        assertEquals(0, rows("events_table"));
        List<String> r = server.records();
        assertTrue(r.get(0), r.get(0).endsWith(",0,0,0,0,0,"));
        // The loss event goes with the last position, typed "P".
        assertTrue(r.get(1), r.get(1).matches("\\d{6},\\d{6},P,.*,116\\|0\\|\\d{14}"));
        // The SOS goes with the next fix, n = 1.
        assertTrue(r.get(2), r.get(2).matches("141123,221330,A,55\\.752000,.*,106\\|1\\|\\d{14}"));
    }

    @Test
    public void secondServerGetsEachFixInItsProtocolAndRefusedPacketsLater() throws Exception {
        pointPrimaryAt(server.startPrimary(0));
        int port2 = server.startSecond(0);
        secondServerSettings(1, port2);   // MT60
        // The screen stores the spinner position as server2_protocol.
        assertEquals(1, prefs.getInt("server2_protocol", -1));

        server.secondReplyNext("DATA REJECT");
        startTracking();
        feed(55.7512, 0);
        await(() -> server.secondLines().size() == 1 && !sending());
        assertEquals(1, ProtocolCache.getCacheCount(2, "mt_60"));
        server.secondReplyNext("DATA ACCEPT");
        server.secondReplyNext("DATA REJECT");
        feed(55.7520, 1);   // the refused packet goes first, the new one is refused now
        await(() -> server.secondLines().size() == 3 && !sending());
        assertEquals(1, ProtocolCache.getCacheCount(2, "mt_60"));
        feed(55.7531, 2);
        await(() -> server.secondLines().size() == 5 && !sending());
        assertEquals(0, ProtocolCache.getCacheCount(2, "mt_60"));

        List<String> got = server.secondLines();
        // Degrees become degrees and minutes: 0.7512 × 60 = 45.072 gives 5545.0720; 0.6184 × 60 =
        // 37.104 gives 03737.1040.
        assertTrue(got.get(0), got.get(0).startsWith("$MGV002,862000000000002,862000000000002,S,141123,221320,A,5545.0720,N,03737.1040,E,"));
        // The refused packet is sent again unchanged.
        assertEquals(got.get(0), got.get(1));
        assertTrue(got.get(4).contains(",221340,A,5545.1860,N,"));
    }

    @Test
    public void wialonBoxLeavesWhatTheServerDidNotAcceptInTheCache() throws Exception {
        pointPrimaryAt(server.startPrimary(0));
        int port2 = freePort();   // server 2 not listening at first
        secondServerSettings(0, port2).<RadioButton>findViewById(R.id.v2_button).setChecked(true);   // Wialon IPS 2.0
        startTracking();
        feed(55.7512, 0);
        await(() -> server.records().size() == 1 && !sending());
        assertEquals(1, ProtocolCache.getCacheCount(2, "wialon"));

        server.startSecond(port2);
        server.secondReplyNext("#AL#1");
        server.secondReplyNext("#AB#1");   // only the first message of the box accepted
        feed(55.7520, 1);
        await(() -> server.secondLines().size() == 2 && !sending());
        assertEquals(1, ProtocolCache.getCacheCount(2, "wialon"));
        feed(55.7531, 2);
        await(() -> server.secondLines().size() == 4 && !sending());
        assertEquals(0, ProtocolCache.getCacheCount(2, "wialon"));

        List<String> got = server.secondLines();
        // With no password set, login sends NA.
        assertTrue(got.get(2), got.get(2).matches("#L#2\\.0;862000000000002;NA;[0-9A-F]{4}"));
        // The box holds the unaccepted fix 1 (221330) and the new fix 2 (221340).
        assertTrue(got.get(3), got.get(3).matches("#B#141123;221330;5545\\.1200;N;[^|]*\\|141123;221340;5545\\.1860;N;[^|]*\\|[0-9A-F]{4}"));
    }

    @Test
    public void testPacketOfTheServerSettingsReachesTheSecondServer() throws Exception {
        server.setWialonPassword("secret");
        int port2 = server.startSecond(0);
        ServerSettingsActivity screen = secondServerSettings(0, port2);   // Wialon
        screen.<RadioButton>findViewById(R.id.v2_button).setChecked(true);
        screen.<EditText>findViewById(R.id.password_edit).setText("secret");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        fix.setAccuracy(12f);
        // the fused provider's answer to the test button (Play services don't run here)
        Method send = ServerSettingsActivity.class.getDeclaredMethod("sendTestRequest", Location.class);
        send.setAccessible(true);
        // Calls the private method directly with a fix, as the fused provider would answer it.
        send.invoke(screen, fix);
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.package_sended), message.getText().toString());
        List<String> got = server.secondLines();
        assertTrue(got.get(0), got.get(0).matches("#L#2\\.0;862000000000002;secret;[0-9A-F]{4}"));
        // -33.8688 becomes 3352.1280 S (0.8688 × 60 = 52.128), and 151.2093 becomes 15112.5580 E.
        assertTrue(got.get(1), got.get(1).matches("#D#\\d{6};\\d{6};3352\\.1280;S;15112\\.5580;E;0;0;0;1;1\\.5;NA;NA;NA;NA;NA;[0-9A-F]{4}"));
    }

    // ---------------------------------------------------------------- helpers

    /** Server 2 set on the server settings screen: on, 127.0.0.1:port, its IMEI, the protocol. */
    private ServerSettingsActivity secondServerSettings(int protocol, int port) {
        // an account whose tariff allows a second server
        prefs.edit().putString("pref_lgt_login", "user").putString("pref_lgt_passwd", "pw").putInt("tarid", 1).commit();
        ServerSettingsActivity screen = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        screen.<CheckBox>findViewById(R.id.server2_enable_check).setChecked(true);
        screen.<EditText>findViewById(R.id.server2_edit).setText("127.0.0.1");
        screen.<EditText>findViewById(R.id.port2_edit).setText(String.valueOf(port));
        screen.<EditText>findViewById(R.id.imei2_edit).setText("862000000000002");
        screen.<Spinner>findViewById(R.id.protocol2_spinner).setSelection(protocol);
        // Runs posted work from the edits before callers read the settings.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private void queueMenu(View card, int item) {
        card.performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dlg);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(app.getString(item))) list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    private void pointPrimaryAt(int port) {
        // the server list the account reply brings, and the port of the server settings
        mon.setServers("{\"servers\":[[1,\"127.0.0.1\",\"127.0.0.1\",\"en\"]]}");
        mon.setPrimaryServer(1);
        mon.setPrimaryPort(String.valueOf(port));
        // the list is kept over a restart of the app
        assertEquals("127.0.0.1", new ServerMonitoring(app).getServerName(ServerMonitoring.ServerType.PRIMARY));
    }

    private void startTracking() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Start type 4 with collection type "0"; the GPS provider is enabled first.
        prefs.edit().putInt("Service_start_type", 4).putString("custom_sbor_type", "0").commit();
        services.add(Robolectric.buildService(Service_AllTimeGps.class).create().startCommand(0, 1));
        ShadowLooper.idleMainLooper();
    }

    /** One GPS fix as LocationHelper hands it to the tracking service; starts the sender on the first. */
    private void feed(double lat, int n) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(37.6184);
        // Each n adds 10 000 ms to the fix time.
        l.setTime(1700000000000L + n * 10000L);
        l.setSpeed(10f);
        l.setAccuracy(8f);
        LocationData d = new LocationData();
        d.setLocation(l);
        d.setLocationType("A");
        d.setSatellites(7);
        d.setLbsInfo(new Commons.lbs_info());
        LocationEventListener.getInstance().sendLocation(d);
        ShadowLooper.idleMainLooper();
        // Only the first fix starts the sender; later fixes reuse the same controller.
        if (send == null) startSend();
    }

    private void startSend() {
        Intent intent;
        // Other started services are skipped; running out of intents fails the test.
        do {
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) fail("Service_Send not started");
        } while (!intent.getComponent().getClassName().equals(Service_Send.class.getName()));
        send = Robolectric.buildService(Service_Send.class, intent).create().startCommand(0, 1);
        services.add(send);
        TrackingJobsTest.running(Service_Send.class);
    }

    private boolean sending() {
        try {
            // Reads a private field, so renaming it breaks every wait that uses sending().
            Field f = Service_Send.class.getDeclaredField("is_send_started");
            f.setAccessible(true);
            return f.getBoolean(send.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static long rows(String table) {
        return SQL_DataBaseWrapper.GetCount(table);
    }

    private static List<String> eventCodes() {
        List<String> codes = new ArrayList<>();
        try (android.database.Cursor c = com.app.sqlwrapper.SQL_DataBaseManager.getInstance().openDatabase()
                .rawQuery("SELECT event_code FROM events_table ORDER BY _id", null)) {
            while (c.moveToNext()) codes.add(c.getString(0));
        }
        // Paired with the openDatabase above.
        com.app.sqlwrapper.SQL_DataBaseManager.getInstance().closeDatabase();
        return codes;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Waits up to 60 s, then fails showing what both servers got.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out; got " + server.records() + " " + server.secondLines());
            // Service threads work on their own, but main-thread callbacks they post run only when
            // the looper is idled here.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
