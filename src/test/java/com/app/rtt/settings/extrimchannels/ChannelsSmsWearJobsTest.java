package com.app.rtt.settings.extrimchannels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_OneTimeGps;
import com.app.rtt.events.Events;
import com.app.rtt.location.LocationData;
import com.app.rtt.settings.Activity_Settings_File;
import com.app.rtt.settings.SettingsActivity;
import com.app.rtt.settings.SettingsJobsTest;
import com.app.rtt.wear.WearViewModel;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelsSmsWearJobsTest.RadioSms.class)
public class ChannelsSmsWearJobsTest {

    /** The radio's SMS service: one SIM, no IMS (GSM format); every sent message kept as "number: text". */
    @Implements(SmsManager.class)
    public static class RadioSms extends ShadowSmsManager {
        /**
         * Filled by both send methods in call order; the SOS test compares the whole list, so
         * order and count matter.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        protected int getSubscriptionId() {
            return 1;
        }

        @Implementation
        protected boolean isImsSmsSupported() {
            return false;
        }

        @Override
        @Implementation
        protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent delivery) {
            sent.add(to + ": " + text);
            // The stock shadow still records the last message, so its own queries keep working
            // alongside this list.
            super.sendTextMessage(to, sc, text, sentIntent, delivery);
        }

        @Override
        @Implementation
        protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveries) {
            // Parts are joined with no separator, so the whole text can be compared, and the count
            // tells a split message from a single one; the SOS test expects 2 parts.
            sent.add(to + ": " + String.join("", parts) + " (" + parts.size() + " parts)");
            super.sendMultipartTextMessage(to, sc, parts, sentIntents, deliveries);
        }
    }

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the ViewModel factory keeps the Application of the first test in a static; each test has its own
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // SmsManager.getDefault() is made once per sandbox, perhaps by an earlier test class with the stock shadow
        Field shadow = SmsManager.class.getDeclaredField("__robo_data__");
        shadow.setAccessible(true);
        // Robolectric keeps an object's shadow in its __robo_data__ field, so replacing it sends
        // calls on the already-made default SmsManager to RadioSms rather than the stock shadow.
        shadow.set(SmsManager.getDefault(), new RadioSms());
        // The list is static and outlives each test, so it is emptied before every test.
        RadioSms.sent.clear();
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void sosButtonSendsLongMessageToSosNumbers() throws Exception {
        prefs.edit().putString("econom_sbor_type", "0").commit();
        // SOS numbers entered on the settings hub's SOS page
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsJobsTest.byTitle(SettingsJobsTest.fragment(hub).getPreferenceScreen(), app.getString(R.string.sos_notify_title)).performClick();
        PreferenceScreen sos = SettingsJobsTest.fragment(hub).getPreferenceScreen();
        // The expected list at the end shows the empty second slot skipped and a plus put in front
        // of the first number, which was entered without one.
        for (String[] number : new String[][]{{"sos_number1", "79001112233"}, {"sos_number2", ""}, {"sos_number3", "+79004445566"}})
            assertTrue(sos.<EditTextPreference>findPreference(number[0]).callChangeListener(number[1]));
        // GPS is switched on so the one-time fix service has a provider to wait on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String text = "Help needed at the place below, I am not able to answer the phone, please call the emergency"
                + " services and come to the place as quickly as you can, the battery may run out soon.";

        // SMS channel on, its message set up in the channel editor
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        channels.findViewById(R.id.card_sms).performClick();
        channels.findViewById(R.id.button_sms).performClick();
        Intent edit = shadowOf(channels).getNextStartedActivity();
        ChannelMessageActivity editor = Robolectric.buildActivity(ChannelMessageActivity.class, edit).setup().get();
        ((CheckBox) editor.findViewById(R.id.msg_coords)).setChecked(true);
        ((CheckBox) editor.findViewById(R.id.msg_map)).setChecked(true);
        ((Spinner) editor.findViewById(R.id.msg_map_type)).setSelection(1);
        ((CheckBox) editor.findViewById(R.id.msg_custom_text)).setChecked(true);
        ((EditText) editor.findViewById(R.id.msg_text)).setText(text);
        editor.findViewById(R.id.msg_save_button).performClick();
        // The editor's result is handed back by hand, since Robolectric does not deliver it when
        // the editor finishes.
        shadowOf(channels).receiveResult(edit, shadowOf(editor).getResultCode(), null);

        // the SOS button: event 106, one-time fix, sent to the channels
        Events.makeEvent(app, 0, 106, "1");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the start pause
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Service_OneTimeGps.class.getName(), start.getComponent().getClassName());
        Service_OneTimeGps service = Robolectric.buildService(Service_OneTimeGps.class, start).create().startCommand(0, 1).get();
        // The latitude 55.7512341 comes out in the message as 55.751235, rounded to six decimals;
        // 37.6184 needs no rounding and stays as it is.
        fix(service, 55.7512341, 37.6184);
        // Sending does not finish inside the fix callback, so the test waits for one message per
        // non-empty SOS number.
        waitFor(() -> RadioSms.sent.size() >= 2);

        // Map type 1 in the editor gives t=ggl; the queued SOS in the next test, sent without this
        // setting, gets t=osm.
        String message = "SOS " + text + " 55.751235,37.6184 https://tracker-platform.example/default.php?ch=maps&coo=55.751235,37.6184&z=16&t=ggl";
        assertEquals(List.of("+79001112233: " + message + " (2 parts)", "+79004445566: " + message + " (2 parts)"), RadioSms.sent);
    }

    @Test
    public void channelsFromServerTestMessageAndQueuedRetry() throws Exception {
        WebServiceStandIn web = WebServiceStandIn.start(0);
        try {
            // Must run before anything asks for WorkManager, or the queue job would land in a
            // stale or missing instance.
            initWorkManager();
            signIn(web, 6);
            web.reply("/param.php", "getchannels", "[{\"result\":1000,\"email\":\"me@mail.example\",\"telegram\":\"12345\",\"telegram_status\":1,\"viber\":\"0\",\"vk\":null}]");
            Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
            Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).getTitle().toString().equals(app.getString(R.string.channel_title)))
                    menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Intent open = shadowOf(main).getNextStartedActivity();
            ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class, open).setup().get();
            TextView tgName = channels.findViewById(R.id.title_tg_name);
            // The screen loads channels from the server off the main thread, so the test waits for
            // the Telegram ID to appear.
            waitFor(() -> tgName.getText().toString().equals("ID: 12345"));
            WebServiceStandIn.Request request = web.received("/param.php").get(0);
            assertEquals("user", request.fields.get("username"));
            // The password is never sent as stored, only as its MD5.
            assertEquals(CustomTools.getMD5String("secret"), request.fields.get("passmd"));
            assertEquals("me@mail.example", ((TextView) channels.findViewById(R.id.title_mail_name)).getText().toString());

            // Telegram on, then a test message from its editor
            channels.findViewById(R.id.card_tg).performClick();
            // Index 0 of the channel list is Telegram, the channel card_tg toggles.
            assertTrue(ChannelViewModel.getChannelsList(app).get(0).isSend());
            // The answer is set before the test button is pressed, so it is ready when the request
            // arrives.
            web.reply("/param.php", "sendtelegram", "[{\"result\":1000}]");
            channels.findViewById(R.id.button_tg).performClick();
            ChannelMessageActivity editor = Robolectric.buildActivity(ChannelMessageActivity.class, shadowOf(channels).getNextStartedActivity()).setup().get();
            editor.findViewById(R.id.msg_test_button).performClick();
            waitFor(() -> app.getString(R.string.package_sended).equals(ShadowToast.getTextOfLatestToast()));
            // Request 0 was getchannels, so the test message is request 1.
            assertEquals("sendtelegram", web.received("/param.php").get(1).action());

            // an SOS while offline is queued; the queue job sends it when the network is back
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the same network can be restored once the message is queued.
            NetworkInfo online = cm.getActiveNetworkInfo();
            // With no active network the send below counts as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            LocationData location = new LocationData();
            location.setLocation(location(55.75, 37.61));
            // A result of 0 with one queued entry means nothing went out and the message waits for
            // the queue job.
            int[] codes = ChannelViewModel.sendChannelMessage(app, "test", location, "", true);
            assertEquals(0, codes[0]);
            assertEquals(1, ChannelViewModel.getChannelQueue(app).size());
            WorkManager work = WorkManager.getInstance(app);
            assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("channelQueue").get().get(0).getState());

            web.reply("/param.php", "sendtelegram", "[{\"result\":1000}]");
            shadowOf(cm).setActiveNetworkInfo(online);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            // The callbacks are called directly with an internet and validated network, to report
            // the network as back.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks())
                callback.onCapabilitiesChanged(cm.getActiveNetwork(), caps);
            waitFor(() -> ChannelViewModel.getChannelQueue(app).isEmpty());
            assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfosForUniqueWork("channelQueue").get().get(0).getState());
            WebServiceStandIn.Request retried = web.received("/param.php").get(2);
            assertEquals("sendtelegram", retried.action());
            assertEquals("SOS " + web.base() + "/default.php?ch=maps&coo=55.75,37.61&z=16&t=osm", retried.fields.get("text"));
        } finally {
            web.stop();
        }
    }

    @Test
    public void deletingTheQueueDropsItsMessagesAndJob() throws Exception {
        initWorkManager();
        ChannelViewModel channels = new ChannelViewModel(app);
        channels.loadChannels();
        // One channel must be on, otherwise there is nothing to queue.
        channels.getChannels().getValue().get(0).setSend(true);
        channels.saveChannels();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LocationData location = new LocationData();
        location.setLocation(location(55.75, 37.61));
        ChannelViewModel.sendChannelMessage(app, "test", location, "", true);
        assertEquals(1, ChannelViewModel.getChannelQueue(app).size());

        // the "Delete" action of the "SOS not sent" notification
        app.sendBroadcast(new Intent(app, ChannelBroadcastReceiver.class).setAction("com.app.rtt.clear_queue"));
        ShadowLooper.idleMainLooper();
        assertTrue(ChannelViewModel.getChannelQueue(app).isEmpty());
        WorkInfo job = WorkManager.getInstance(app).getWorkInfosForUniqueWork("channelQueue").get().get(0);
        // The job is cancelled rather than removed, so its WorkInfo is still there to read.
        assertEquals(WorkInfo.State.CANCELLED, job.getState());
    }

    @Test
    public void paidChannelsFollowTheTariff() throws Exception {
        WebServiceStandIn web = WebServiceStandIn.start(0);
        try {
            String state = "[{\"result\":1000,\"email\":\"me@mail.example\",\"telegram\":\"12345\",\"telegram_status\":1}]";
            // Two answers, one for each channels screen opened below.
            web.reply("/param.php", "getchannels", state, state);

            // tariff 4: no messenger channels
            signIn(web, 4);
            ChannelsActivity channels = channelsScreen();
            channels.findViewById(R.id.card_tg).performClick();
            // Tariff 4 refuses Telegram with a dialog, and the choice is neither shown nor stored.
            assertEquals(app.getString(R.string.server2_tarr_error), message(ShadowDialog.getLatestDialog()));
            assertFalse(((CheckBox) channels.findViewById(R.id.check_tg)).isChecked());
            assertFalse(ChannelViewModel.getChannelsList(app).get(0).isSend());

            // tariff 5: one channel at a time
            signIn(web, 5);
            channels = channelsScreen();
            channels.findViewById(R.id.card_tg).performClick();
            channels.findViewById(R.id.card_mail).performClick();
            // Tariff 5 allows one channel: Telegram (index 0) stays on and mail (index 3) is
            // refused.
            assertEquals(app.getString(R.string.multiselect_tarr_error), message(ShadowDialog.getLatestDialog()));
            assertTrue(ChannelViewModel.getChannelsList(app).get(0).isSend());
            assertFalse(ChannelViewModel.getChannelsList(app).get(3).isSend());
        } finally {
            web.stop();
        }
    }

    @Test
    public void watchMessages() throws Exception {
        // a track list sent by the watch opens the choice of files in the file settings
        Activity_Settings_File settings = Robolectric.buildActivity(Activity_Settings_File.class).setup().get();
        // The ViewModel is taken from the settings fragment, so it is the same instance whose
        // dialog the fragment shows.
        WearViewModel wear = new ViewModelProvider(settings.getSupportFragmentManager().findFragmentById(R.id.settings)).get(WearViewModel.class);
        // The listener is read by reflection so a message can be handed over without the Wearable
        // API.
        Field listener = WearViewModel.class.getDeclaredField("messageReceivedListener");
        listener.setAccessible(true);
        String files = new Gson().toJson(List.of(new WearViewModel.LogFileInfo("20240301_track.gpx", "12 kB")));
        ((MessageClient.OnMessageReceivedListener) listener.get(wear)).onMessageReceived(
                received("/rtt_phone", new WearViewModel.WearMesssage("get_track_list", files)));
        ShadowLooper.idleMainLooper();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.files_recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());

        // "start_tracker" on the watch starts continuous tracking
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WATCH, true);
        prefs.edit().putBoolean("imei_valid", true).putInt("Service_start_type", 0).putBoolean("econom_mode", true).commit();
        // The value "4" becomes Service_start_type 4, economy mode is switched off and
        // button_tracker_state becomes "2".
        WearViewModel.manageTrackerFromPhone(app, new WearViewModel.WearMesssage("start_tracker", "4"), null, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(prefs.getBoolean("econom_mode", true));
        assertEquals("2", prefs.getString("button_tracker_state", ""));
        assertEquals(4, prefs.getInt("Service_start_type", 0));
        Intent started;
        // Other services may have been started first; if the tracking service never starts,
        // started becomes null and the test fails.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(Service_AllTimeGps.class.getName()));
    }

    // ---------------------------------------------------------------- helpers

    private void initWorkManager() throws Exception {
        // WorkManager: on a device the manifest's androidx.startup provider initialises it in the app's main process
        // (named after the package). Robolectric creates no provider, names no process and would keep the instance
        // of an earlier test in WorkManagerImpl's statics, so it is initialised here as WorkManagerInitializer does.
        app.getApplicationInfo().processName = app.getPackageName();
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field instance = WorkManagerImpl.class.getDeclaredField(name);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    /** Signed in; the account answer the server gave at sign-in (tariff id) is cached under last_req_<login>. */
    private void signIn(WebServiceStandIn web, int tariff) {
        prefs.edit().putString("web_api_host", web.base()).putString("pref_lgt_login", "user").putString("pref_lgt_passwd", "secret")
                .putString("last_req_user", "{\"result\":\"1\",\"tarid\":" + tariff + "}").commit();
    }

    private ChannelsActivity channelsScreen() throws Exception {
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
        TextView tgName = channels.findViewById(R.id.title_tg_name);
        waitFor(() -> tgName.getText().toString().equals("ID: 12345"));
        return channels;
    }

    private static String message(Dialog dialog) {
        // Pending main-thread work runs first so the dialog's message is set before it is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** A message as the Wearable data layer hands it over. */
    private static MessageEvent received(String path, WearViewModel.WearMesssage message) {
        // The payload is the message's Gson JSON as UTF-8 bytes, the form the listener decodes.
        byte[] data = new Gson().toJson(message).getBytes(StandardCharsets.UTF_8);
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    private static Location location(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static void fix(Context context, double lat, double lon) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location l = location(lat, lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Wall time and elapsed time are both set to now so the fix carries a current timestamp on
        // both clocks.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Real time, not looper time: work on background threads only advances while the test
        // sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            // Results posted back to the main thread only run when its looper is idled.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
