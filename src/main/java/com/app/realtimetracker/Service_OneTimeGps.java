/*
 * Takes a single location reading on demand, sends it to the monitoring server, to messaging
 * channels or to both, and then stops itself. onStartCommand reads the request extras (target, SOS
 * flag, phone) and resets session preferences. It then builds a fresh LocationHelper, registers
 * this service for its callbacks and starts GPS or LBS according to the econom_sbor_type
 * preference. While GPS is waited for, an alarm or job fires wait_gps_stop_intent back into
 * serviceReceiver, which falls back to LBS or a plain reading. The location callbacks count
 * readings down through accuracy; the last one goes through sendLocation and the service stops.
 * onDestroy releases everything and, depending on Service_start_type, shows a sleep notification
 * or stops the tracker.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.preference.PreferenceManager;

import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobSendBroadcast;
import com.app.rtt.location.DataProtocol;
import com.app.rtt.location.LocationData;
import com.app.rtt.location.LocationEventListener;
import com.app.rtt.location.LocationHelper;
import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.app.rtt.settings.config.ServerMonitoring;
import com.app.rtt.settings.extrimchannels.ChannelBroadcastReceiver;
import com.app.rtt.settings.extrimchannels.ChannelViewModel;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Service_OneTimeGps extends Service implements LocationEventListener.OnLocationListener {
    private static final String Tag = "RTT_OneTimeGps";
    /**
     * Notification channel used both for the foreground notification and for the SOS error
     * notification built in sendLocation on API 26+.
     */
    String CHANNEL_ID = "Service_TimeGPS";
    /**
     * Id of the foreground notification; UpdateViews notifies under the same id to replace its
     * content rather than add a second notification.
     */
    int FOREGROUND_ID = 3377;
    /**
     * Rebuilt on every start command; a previous instance is stopped first so its providers stop
     * delivering.
     */
    private LocationHelper locHelper;
    /**
     * Acquired at the end of onStartCommand and released in onDestroy, so Wi-Fi stays held for as
     * long as a reading is pending.
     */
    private WifiManager.WifiLock wifiLock = null;
    private NotificationManager mNM;
    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;
    /**
     * Collection mode parsed from econom_sbor_type: 10 starts LBS only, 0 waits for GPS and falls
     * back to a single getLocation call, 1 waits for GPS and falls back to LBS. Any other value
     * starts no provider.
     */
    private int sbor_type;
    private boolean external_gps;
    /**
     * Number of readings still to take before one is sent; 1 means the next reading is sent.
     * Loaded from accuracy_econom and forced to 1 on every fallback path so the fallback reading
     * is sent at once.
     */
    private int accuracy = 1;
    private Intent stopIntent;
    /**
     * Latest reading kept while accuracy counts down; onFixLost and onGPSOutOfService send it
     * instead of waiting further.
     */
    private LocationData last_location = null;
    /**
     * Read by the get_states_intent branch to report state 0 (fix) or 1 (waiting).
     */
    private boolean has_gps_fix;
    /**
     * Title line of every notification from UpdateViews, chosen from Service_start_type in
     * onStartCommand; stays empty for other start types.
     */
    private String notificationText = "";
    // 0 - send to site, 1 - send to channels, 2 - send to both
    private int result_chanel;
    /**
     * Destination handed to ChannelViewModel.sendChannelMessage; it can be null when the extra is
     * absent, because Bundle.getString returns null for a missing key.
     */
    private String result_phone;
    /**
     * When set, sendLocation adds an SOS parameter to the Wialon packet, labels the Mt60 packet
     * "Sos", and passes the flag on to the channel sender.
     */
    private boolean isSOS;
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app locale before the framework uses it, then installs
        // SplitCompat so resources from split modules resolve in this service.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(Tag, "onCreate", false);

        // Target of the stop action on every notification this service builds.
        stopIntent= new Intent(this, StopService.class);

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears earlier notifications, including the grey sleep notification (id 100005) that a
        // previous run's onDestroy may have left.
        mNM.cancelAll();
        // On API 26+ the foreground notification is posted here, before any location work starts,
        // in the yellow waiting state; UpdateViews later replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_main_service_channel);

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(mChannel);
            Notification forgroundNotification = CustomTools.get_chanel_notification(this, CHANNEL_ID, Wear.getAppIntent(this.getApplicationContext()),
                    R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_wait).toString(), "", false, true, stopIntent);
            startForeground(FOREGROUND_ID, forgroundNotification);
        }
    }
    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service; binding is not supported.
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Reports the running state (0) to observers; onDestroy reports 2.
        App_Application.getInstance().getGpsServiceState().postValue(0);
        // Stop request: drops the foreground notification and stops only if startId is still the
        // latest start, so a newer pending start is not cut off.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stop_service")) {
            Logger.v(Tag, "Received Stop Foreground Intent for One Time GPS", false);
            this.stopForeground(true);
            this.stopSelfResult(startId);
        } else {
            Logger.v(Tag, "Start One Time GPS", true);
            // Tells listeners the tracker entered mode 1; onDestroy later broadcasts mode 2 or 3.
            Intent change_mode = new Intent();
            change_mode.setAction("com.app.rtt.changemode");
            change_mode.putExtra("mode", 1);
            sendBroadcast(change_mode);

            // The editor is kept as a field because sendLocation reuses it to commit the last
            // coordinates.
            settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            settings_editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            // Resets both session counters and stamps the live time; commit writes synchronously,
            // so the values are stored before location work begins.
            settings_editor.putInt("service_session", 0);
            settings_editor.putInt("send_session", 0);
            settings_editor.putLong("live_timestamp", System.currentTimeMillis());
            settings_editor.commit();

            Bundle extras = null;
            try {
                if (intent != null) {
                    extras = intent.getExtras();
                }
            } catch (NullPointerException e) {
                Logger.e(Tag, "extras", e, true);
            }

            result_chanel = 0;

            try {
                if (extras != null) {
                    // Without the extra the target is 0, the server only.
                    result_chanel = extras.getInt("result_chanel", 0);
                }
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }

            isSOS = false;
            try {
                if (extras != null) {
                    // An int sos_mode_int takes precedence over the boolean sos_mode; only the
                    // value 1 means SOS, so for example 2 yields false.
                    if (intent.getExtras().containsKey("sos_mode_int"))
                        isSOS = (intent.getIntExtra("sos_mode_int", 0) == 1);
                    else
                    isSOS = extras.getBoolean("sos_mode");
                }
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }

            result_phone = "";
            try {
                if (extras != null) {
                    result_phone = extras.getString("result_phone");
                }
                Logger.v(Tag, "SOS phone: "+result_phone, false);
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
                Logger.v(Tag, "SOS phone get failed ", false);
            }

            // On a repeated start the old helper's GPS, LBS and telephony listeners are stopped
            // before it is replaced. Each stop has its own try so one failure does not skip the
            // others.
            if (locHelper != null) {
                try { locHelper.stopGPS(); } catch (IllegalArgumentException e) { Logger.e(Tag, "", e, false); }
                try { locHelper.stopLBS(); } catch (IllegalArgumentException e) { Logger.e(Tag, "", e, false); }
                try { locHelper.stopTelephony(); } catch (IllegalArgumentException e) { Logger.e(Tag, "", e, false); }
            }
            locHelper = new LocationHelper(this);
            locHelper.setFirstCoord(false);
            locHelper.initTelephonyManager();
            locHelper.initLocationObject();

            // Registers this service with the shared LocationEventListener, so onLocationUpdate,
            // onFixLost and the other callbacks below receive the helper's events.
            LocationEventListener.getInstance().setListener(this);

            try {
                // The preference is stored as a string; a non-numeric value falls back to taking
                // one reading.
                accuracy = Integer.parseInt(settings.getString("accuracy_econom", "1"));
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, false);
                accuracy = 1;
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("get_states_intent");
            intentFilter.addAction("wait_gps_stop_intent");
            intentFilter.addAction("request_notification");
            // From API 33 the receiver is registered with an explicit export flag;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(serviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(serviceReceiver, intentFilter);

            // 2 and 1 only pick the notification title here; onDestroy reads the same key to
            // decide what happens after the reading.
            int service_start_type = settings.getInt("Service_start_type", 0);
            if (service_start_type == 2) {
                notificationText = getText(R.string.mode_onetime).toString();
            } else if (service_start_type == 1) {
                notificationText = getText(R.string.mode_onetime_request).toString();

            }

            // Default of 1 stays in place when the preference is not a number.
            sbor_type = 1;
            try {
                sbor_type = Integer.parseInt(settings.getString("econom_sbor_type", String.valueOf(1)));
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, true);
            }

            // LBS-only mode: starts cell/network location straight away and shows the blue state
            // 5.
            if (sbor_type == 10) {
                Logger.i(Tag, "init LBS mode", true);
                locHelper.init_lbs_mode();
                locHelper.startLBS(true);
                UpdateViews(5, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.notification_lbs).toString());
            } else if (sbor_type == 0) {
                // Without fine location permission GPS is skipped; accuracy is forced to 1, so the
                // first getLocation result is sent at once.
                if (!CustomTools.check_permission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                    Logger.i(Tag, "Not GPS prmissions.", true);
                    accuracy = 1;
                    locHelper.getLocation();
                } else {
                    locHelper.init_gps_mode();
                    if (!locHelper.isGPSAvailable()) {
                        // With GPS switched off and the alert preference on (the default), only
                        // the alert activity is launched and no reading is requested here;
                        // otherwise a single getLocation reading is taken.
                        if (settings.getBoolean("notgps_alert", true)) {
                            Intent activity_alert = new Intent(getApplicationContext(), Activity_GPS_LBS_off.class);
                            activity_alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity_alert.putExtra("who", 0);
                            getApplicationContext().startActivity(activity_alert);
                        } else {
                            Logger.i(Tag, "GPS off.", true);
                            accuracy = 1;
                            locHelper.getLocation();
                        }
                    } else {
                        // GPS is usable: the timeout is armed first, then the yellow waiting state
                        // 1 is shown.
                        external_gps = true;
                        start_wait_gps();
                        UpdateViews(1, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_wait).toString());
                    }
                }
            } else if (sbor_type == 1) {
                // LBS is initialised before the branch because both the missing-permission path
                // and the GPS-disabled path fall back to it.
                locHelper.init_lbs_mode();
                if (!CustomTools.check_permission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                    Logger.i(Tag, "Not GPS prmissions.", true);
                    UpdateViews(5, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.notification_lbs).toString());
                    locHelper.startLBS(true);
                } else {
                    Logger.i(Tag, "init mode " + sbor_type, true);
                    external_gps = true;
                    locHelper.init_gps_mode();
                    if (!locHelper.isGPSAvailable()) {
                        UpdateViews(5, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.notification_lbs).toString());
                        locHelper.startLBS(true);
                    } else {
                        start_wait_gps();
                        UpdateViews(1, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_wait).toString());
                    }
                }
            }
            // Held until onDestroy releases it.
            wifiLock = CustomTools.keepWiFiConnection(this);
            // On a wearable whose UI is not running, the tracker button state "1" is stored and
            // sent to the phone.
            if (Commons.isWearable(this.getApplicationContext()) && !App_Application.getInstance().isAppStart()) {
                WearViewModel.WearMesssage message = new WearViewModel.WearMesssage("tracker_buttons", String.valueOf(1));
                settings.edit().putString("button_tracker_state",  message.getMessage()).commit();
                Logger.v(Tag, "Message for Rtt wear. Send button state command with flag = STOP_MODE", false);
                Commons.sendPhoneMesasage(getApplicationContext(), message, Tag);
            }
        }
        // START_NOT_STICKY: after the process is killed the system does not restart this service
        // with a null intent.
        return Service.START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(Tag, "Destroy one time gps module", true);

        try {
            // A service stopped before any normal start never registered the receiver, so
            // unregistering throws; the exception is caught and logged.
            unregisterReceiver(serviceReceiver);
        } catch (RuntimeException e) {
            Logger.e(Tag, "Destroy one time gps module. RuntimeException", e, true);
        }

        // locHelper is still null when only a stop request ever arrived, hence the
        // NullPointerException catch on each stop call.
        try {
            locHelper.stopGPS();
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        try {
            locHelper.stopLBS();
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        try {
            locHelper.stopTelephony();
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        // Cancels the GPS timeout with the same action it was armed with. The alarm or job choice
        // follows pref_job just as in start_wait_gps; when settings was never loaded, the alarm
        // path is used.
        Intent intent = new Intent();
        intent.setAction("wait_gps_stop_intent");
        if (settings == null || !settings.getBoolean("pref_job", false))
            CustomTools.stop_alarm(this, intent, Tag);
        else
            CustomTools.stop_job(this, JobSendBroadcast.class, "wait_gps_stop_intent");
        CustomTools.releaseWiFiConnection(wifiLock);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.stopForeground(true);
        }

        // When settings was never loaded, the start type is 0 and neither follow-up runs.
        int service_start_type = 0;
        if (settings != null)
            service_start_type = settings.getInt("Service_start_type", 0);
        // Start type 2: the tracker sleeps between readings, so a grey sleep notification is
        // shown, mode 2 is broadcast and a TRACKER_WORK_WAIT_START event is queued.
        if (service_start_type == 2) {
            Commons.UpdateActivity(Service_OneTimeGps.this, 3);
            // Below API 26 the sleep notification and the mode 2 broadcast depend on
            // pref_notification; on API 26+ both always happen.
            if (settings.getBoolean("pref_notification", false) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                CustomTools.ShowNotification(this, Wear.getAppIntent(this.getApplicationContext()), mNM, R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, getText(R.string.mode_onetime).toString(), getText(R.string.notification_gps_sleep).toString(), 100005, false, true, stopIntent);
                Intent change_mode = new Intent();
                change_mode.setAction("com.app.rtt.changemode");
                change_mode.putExtra("mode", 2);
                sendBroadcast(change_mode);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Posted under id 100005 rather than FOREGROUND_ID, so it stays after
                // stopForeground(true) has removed the foreground notification.
                mNM.notify(100005, CustomTools.get_chanel_notification(this, CHANNEL_ID, Wear.getAppIntent(Service_OneTimeGps.this.getApplicationContext()),
                        R.drawable.gps_indicator_grey, R.drawable.gps_indicator_large_grey, getText(R.string.mode_onetime).toString(), getText(R.string.notification_gps_sleep).toString(), false, true, stopIntent));
                Intent change_mode = new Intent();
                change_mode.setAction("com.app.rtt.changemode");
                change_mode.putExtra("mode", 2);
                sendBroadcast(change_mode);
            }
            // Uses the running handler when one exists; otherwise the event goes through the
            // static postMessage.
            EventHandler eventsHandler = App_Application.getInstance().getEventHandler();
            if (eventsHandler != null) {
                eventsHandler.add(new EventMessage(getApplicationContext(), EventMessage.Event.TRACKER_WORK_WAIT_START));
            }
            else
                EventHandler.postMessage(getApplicationContext(), new EventMessage(getApplicationContext(), EventMessage.Event.TRACKER_WORK_WAIT_START));
        } else if (service_start_type == 1) {
            // Start type 1: the tracker is stopped after this single requested reading, and mode 3
            // is broadcast.
            Commons.StopTracker(Service_OneTimeGps.this, true, Tag, "0");
            Intent change_mode = new Intent();
            change_mode.setAction("com.app.rtt.changemode");
            change_mode.putExtra("mode", 3);
            sendBroadcast(change_mode);
        }

        // set_alarm_again switches scheduling from jobs back to alarms and is then removed so the
        // switch runs once; each of the three edits is committed separately.
        if (settings != null && settings.getBoolean("set_alarm_again", false)) {
            settings.edit().putBoolean("pref_job", false).commit();
            settings.edit().putBoolean("pref_alarm", true).commit();
            settings.edit().remove("set_alarm_again").commit();
        }
        App_Application.getInstance().getGpsServiceState().postValue(2);
    }
    /**
     * Arms the GPS timeout: wait_interval_econom seconds (60 by default or when not numeric) until
     * wait_gps_stop_intent is broadcast. With jobs the delay is converted to milliseconds, so 60
     * becomes 60000. settings must already be loaded, which onStartCommand ensures before calling
     * this.
     */
    private void start_wait_gps() {
        int interval = 60;
        try {
            interval = Integer.parseInt(settings.getString("wait_interval_econom", "60"));
        } catch (NumberFormatException ignored) {
        }
        Logger.i(Tag, "waiting GPS signal " + interval + " sec", true);
        Intent intent = new Intent();
        intent.setAction("wait_gps_stop_intent");
        if (!settings.getBoolean("pref_job", false))
            CustomTools.start_alarm(this, intent, Tag, 13, interval);
        else {
            PersistableBundle intentBundle = new PersistableBundle();
            intentBundle.putString("intent", "wait_gps_stop_intent");
            CustomTools.start_job(this, JobSendBroadcast.class, intentBundle, TimeUnit.SECONDS.toMillis(interval), "wait_gps_stop_intent");
        }
    }
    /**
     * Handles the status query, the GPS timeout and extra send requests that arrive while a
     * reading is pending.
     */
    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the UI state from custom_sbor_type rather than econom_sbor_type: 5 for LBS
            // mode 10; for modes 0 and 1, 0 with a fix or 1 while waiting. Other values report
            // nothing.
            if (intent.getAction().equals("get_states_intent")) {
                int service_start_type;
                service_start_type = 1;
                try {
                    service_start_type  = Integer.parseInt(settings.getString("custom_sbor_type",  String.valueOf(1)));
                } catch (NumberFormatException e) {
                    Logger.v(Tag, "Error of get sbor type value. Set default = 1", true);
                }

                if (service_start_type == 10)
                    Commons.UpdateActivity(Service_OneTimeGps.this, 5);
                else if (service_start_type == 1 || service_start_type == 0){
                    if (has_gps_fix)
                        Commons.UpdateActivity(Service_OneTimeGps.this, 0);
                    else
                        Commons.UpdateActivity(Service_OneTimeGps.this, 1);
                }
            } else if (intent.getAction().equals("wait_gps_stop_intent")) {
                // GPS timeout: mode 1 switches to LBS and mode 0 asks for one plain reading.
                // accuracy is set to 1 so that reading is sent; in mode 10 nothing happens.
                Logger.i(Tag, "wait GPS time off", true);
                if (sbor_type == 1) {
                    accuracy = 1;
                    locHelper.stopGPS();
                    locHelper.startLBS(true);
                } else if (sbor_type == 0) {
                    accuracy = 1;
                    locHelper.stopGPS();
                    locHelper.getLocation();
                }
            }
            else if(intent.getAction().equals("request_notification")) {
                // Merges a second request into the pending target: server (0) plus channels (1) in
                // either order becomes both (2), and a request for 2 sets 2. For example, a
                // pending 0 followed by notify 1 becomes 2; a pending 0 followed by another 0
                // stays 0.
                int notify = 0;
                try {
                    notify = intent.getIntExtra("result_chanel", 0);
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e , false);
                }
                if (result_chanel == 0 && notify == 1)
                    result_chanel = 2;
                else if (result_chanel == 1 && notify == 0)
                    result_chanel = 2;
                else if (notify == 2)
                    result_chanel = notify;

                // getExtras is null when the broadcast carries no extras; the resulting exception
                // is caught and isSOS keeps its earlier value.
                try {
                    if (intent.getExtras().containsKey("sos_mode_int"))
                        isSOS = (intent.getIntExtra("sos_mode_int", 0) == 1);
                    else
                        isSOS = intent.getBooleanExtra("sos_mode", false);
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e , false);
                }

                try {
                    // The phone is replaced by each request and becomes null when the extra is
                    // missing.
                    result_phone = intent.getStringExtra("result_phone");
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e , false);
                }
            }
        }
    };
    /**
     * Pushes activity_state to the UI, then refreshes the notification. On API 26+ it reposts
     * under FOREGROUND_ID, replacing the foreground notification; below that, a notification is
     * shown under 100005 only when pref_notification is set. notificationText is the title and
     * notification_text the body.
     */
    private void UpdateViews(int activity_state, int small_icon, int large_icon, String notification_text) {
        Commons.UpdateActivity(Service_OneTimeGps.this, activity_state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNM.notify(FOREGROUND_ID, CustomTools.get_chanel_notification(this, CHANNEL_ID, Wear.getAppIntent(Service_OneTimeGps.this.getApplicationContext()),
                    small_icon, large_icon, notificationText, notification_text, false, true, stopIntent));
        } else {
            if (settings.getBoolean("pref_notification", false)) {
                CustomTools.ShowNotification(this, Wear.getAppIntent(this.getApplicationContext()), mNM, small_icon, large_icon, notificationText, notification_text,
                        100005, false, true, stopIntent);
            }
        }
    }

    private void sendLocation(LocationData loc) {
        ArrayList<Wialon.Param> params = new ArrayList<>();
        // Packet label passed to the Mt60 protocol; it becomes "Sos" in SOS mode.
        String mp = "Timer";
        if (isSOS) {
            params.add(new Wialon.Param("SOS", "1", "1"));
            mp = "Sos";
        }

        // Re-reads the mode from preferences into a local that shadows the field, so a change made
        // during the wait is honoured.
        int sbor_type = 1;
        try {
            sbor_type = Integer.parseInt(settings.getString("econom_sbor_type", String.valueOf(1)));
        } catch (NumberFormatException e) {
            Logger.e(Tag, "", e, true);
        }
        boolean needSaveCoords = true;
        // In GPS mode (0), a reading of type "V" is relabelled "P" and is not stored as the last
        // coordinates.
        if (sbor_type == 0 &&loc.getLocationType().equalsIgnoreCase("V")) {
            Logger.v(Tag, "Get LBS coords for SBOR_GPS mode. Set ping flag and ont saved to pref." , true);
            loc.setLocationType("P");
            needSaveCoords = false;
        }

        // Channel sending runs on the app executor because it can block; its per-channel results
        // are handled on the main thread, where notifications and broadcasts are issued.
        if (result_chanel == 1 || result_chanel == 2) {
            Logger.i(Tag, "Send SMS notification", true);

            App_Application.getExecutorService().execute(() -> {

                // results holds one code per channel position: 0 Telegram, 1 Viber, 2 VK, 3
                // e-mail, 4 SMS.
                int[] results = ChannelViewModel.sendChannelMessage(getApplicationContext(), Tag, loc, result_phone, isSOS);

                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(() -> {
                    if (results != null) {
                        int i = 0;
                        int all = 0;
                        int error = 0;
                        String messages = "";
                        boolean send_callback_success = false;
                        // -1 means the channel was not used and is not counted. 0 and 1000 are not
                        // errors, and 1000 also marks a successful send. For example,
                        // {-1,0,5,-1,-1} gives all=2, error=1 and success false, so it is
                        // reported.
                        for (int result : results) {
                            String channel_name = "";
                            switch (i) {
                                case 0: {
                                    channel_name = getString(R.string.telegram_channel);
                                    break;
                                }
                                case 1: {
                                    channel_name = getString(R.string.viber_channel);
                                    break;
                                }
                                case 2: {
                                    channel_name = getString(R.string.vkontakte);
                                    break;
                                }
                                case 3: {
                                    channel_name = getString(R.string.email_channel);
                                    break;
                                }
                                case 4: {
                                    channel_name = getString(R.string.sms_channel);
                                    break;
                                }
                            }
                            if (result != -1)
                                all++;

                            if (result != -1 && result != 1000 && result != 0) {
                                error++;
                                messages += channel_name + ": " + Commons.getTparamError(getApplicationContext(), result) + "\n";
                            }

                            if (result == 1000)
                                send_callback_success = true;

                            i++;
                        }

                        // When every used channel failed, success is forced true so the detailed
                        // sos_send_error text is chosen instead of the queue error. With no
                        // channel used, all=error=0, success is true and nothing is reported.
                        if (all == error) {
                            send_callback_success = true;
                        }

                        if (error != 0 || !send_callback_success) {

                            // With the app UI running, the outcome is broadcast to it; otherwise a
                            // notification with a clear-queue action is posted under id 99999.
                            if (App_Application.getInstance().isAppStart()) {
                                Intent status_intent = new Intent("send_sos_message_error");
                                status_intent.putExtra("message", messages);
                                status_intent.putExtra("sendresult", send_callback_success);
                                sendBroadcast(status_intent);
                            } else {
                                String message = !send_callback_success ? getString(R.string.sos_send_queue_error) : getString(R.string.sos_send_error) + messages;
                                Intent intent_cancel = new Intent(getApplicationContext(), ChannelBroadcastReceiver.class);
                                intent_cancel.setAction("com.app.rtt.clear_queue");
                                PendingIntent pendingIntent_cancel;
                                // From API 31 a PendingIntent must declare its mutability, so
                                // FLAG_IMMUTABLE is passed there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                    pendingIntent_cancel = PendingIntent.getBroadcast(getApplicationContext(), 0, intent_cancel, PendingIntent.FLAG_IMMUTABLE);
                                else
                                    pendingIntent_cancel = PendingIntent.getBroadcast(getApplicationContext(), 0, intent_cancel, 0);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Notification notification = new Notification.Builder(this, CHANNEL_ID)
                                            .setContentText(getString(R.string.sos_notify_title))
                                            .setSmallIcon(R.drawable.gps_indicator_red)
                                            .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                                    R.drawable.ic_sos_button))
                                            .setStyle(new Notification.BigTextStyle().bigText(message))
                                            .addAction(R.drawable.ic_action_stop, getString(R.string.menu_delete), pendingIntent_cancel)
                                            .build();
                                    if (mNM != null) {
                                        mNM.notify(99999, notification);
                                    }
                                } else {
                                    // Below API 26, CustomTools builds the notification; it still
                                    // uses id 99999, so it replaces any earlier SOS error.
                                    Notification notification = CustomTools.get_notification(this, intent_cancel, R.drawable.gps_indicator_red,
                                            R.drawable.ic_sos_button, getString(R.string.sos_notify_title), message, 100005, true, false, null);
                                    if (mNM != null) {
                                        mNM.notify(99999, notification);
                                    }
                                    Logger.v(Tag, "Show notification to SOS mode for android < O", false);
                                }
                            }
                        }
                    }
                });

            });
        }

        // Server delivery is skipped entirely in offline mode, where pending events are cleared
        // instead.
        if (result_chanel == 0 || result_chanel == 2) {
            if (!Commons.is_offline_mode(this, settings)) {
                Logger.i(Tag, "Send site notification", true);
                DataProtocol protocol = new DataProtocol(this, loc);
                ServerMonitoring serverMonitoring = new ServerMonitoring(getApplicationContext());
                // When a secondary server is configured, a packet in its protocol (0 Wialon, 1
                // Mt60, 2 Tk102, 3 Gl200) is placed in ProtocolCache slot 2. Any other value adds
                // nothing.
                if (serverMonitoring.isSecondaryServerEnable()) {
                    if (serverMonitoring.getSecondaryProtocol() == 0) {
                        Wialon wialon = new Wialon(getApplicationContext(), serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY),
                                Integer.parseInt(serverMonitoring.getSecondaryPort()));

                        ProtocolCache.insertCaheItem(2, "wialon", wialon.createDataPacket(loc, "", "", "", "", params));
                    }

                    if (serverMonitoring.getSecondaryProtocol() == 1) {
                        Mt60 mt = new Mt60(getApplicationContext(), serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(serverMonitoring.getSecondaryPort()));
                        ProtocolCache.insertCaheItem(2, "mt_60", mt.createDataPacket(serverMonitoring.getSecondaryImei(), serverMonitoring.getSecondaryImei(), "S", loc, mp));
                    }

                    if (serverMonitoring.getSecondaryProtocol() == 3) {
                        Gl200 gl = new Gl200(getApplicationContext(), serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(serverMonitoring.getSecondaryPort()));
                        ProtocolCache.insertCaheItem(2, "gl_200", gl.createDataPacket(serverMonitoring.getSecondaryImei(), loc));
                    }
                    if (serverMonitoring.getSecondaryProtocol() == 2) {
                        Tk102 tk = new Tk102(getApplicationContext(), serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(serverMonitoring.getSecondaryPort()));
                        ProtocolCache.insertCaheItem(2, "tk_102", tk.createDataPacket(serverMonitoring.getSecondaryImei(), loc, ""));
                    }
                }

                // The primary server always gets the DataProtocol string. check_send decides
                // whether it goes out now or waits in the queue, and the changequeue broadcast
                // tells listeners the queue changed.
                boolean send_immediately = Commons.check_send(this, settings);
                Commons.SendCoordToServiceSend(this.getApplicationContext(), settings, protocol.CreateProtocolString(), 2, true, send_immediately, Tag);
                Intent onetime_send = new Intent();
                onetime_send.setAction("com.app.rtt.changequeue");
                sendBroadcast(onetime_send);
            } else {
                Logger.i(Tag, "offline mode on", true);
                Events.clearEventsTable();
            }
        }

            // Last coordinates are stored as strings and committed through the editor created in
            // onStartCommand.
            if (loc != null && loc.getLocation() != null && needSaveCoords) {
                settings_editor.putString("last_lat", String.valueOf(loc.getLocation().getLatitude()));
                settings_editor.putString("last_lon", String.valueOf(loc.getLocation().getLongitude()));
                Logger.v(Tag, "Save last coords to pref: " + loc.getLocation().getLatitude() + "," + loc.getLocation().getLongitude(), true);
                settings_editor.commit();
            }

            // File logging needs both the preference and write permission; readings of type "V" or
            // "P" are written only when pref_file_write_lbs is on.
            if (settings.getBoolean("pref_file_activate_write",false) && Commons.checkWritePermission(this.getApplicationContext())) {
                if ((loc.getLocationType().equalsIgnoreCase("V") || loc.getLocationType().equalsIgnoreCase("P")) && !settings.getBoolean("pref_file_write_lbs",false))
                    Logger.i(Tag, "Write LBS data off", true);
                else {
                    Logger.i(Tag, "write to file", true);
                    TrackTools.write_in_file(TrackTools.make_coord_string(loc.getSatellites(), loc.getLocation()));
                }
            }
    }
    @Override
    public void onNotication(int value) {

    }
    @Override
    public void onLocationUpdate(LocationData loc) {
        if (accuracy == 1) {
            sendLocation(loc);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.stopForeground(true);
            }
            this.stopSelf();
        } else {
            last_location = loc;
            accuracy--;
            locHelper.getLocation();
        }
    }
    @Override
    public void onFixLost() {
        if (last_location == null) {
            if (sbor_type == 1) {
                accuracy = 1;
                locHelper.stopGPS();
                locHelper.startLBS(true);
            } else if (sbor_type == 0) {
                accuracy = 1;
                locHelper.stopGPS();
                locHelper.getLocation();
            }
        } else {
            sendLocation(last_location);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.stopForeground(true);
            }
            this.stopSelf();
        }
    }
    @Override
    public void onFixAcuired() {
        Intent intent = new Intent();
        intent.setAction("wait_gps_stop_intent");
        if (!settings.getBoolean("pref_job", false))
            CustomTools.stop_alarm(this, intent, Tag);
        else
            CustomTools.stop_job(this, JobSendBroadcast.class, "wait_gps_stop_intent");
        locHelper.getLocation();
    }
    @Override
    public void onGPSOutOfService() {
        if (last_location == null)
            locHelper.getLocation();
        else
            sendLocation(last_location);
    }
    @Override
    public void onGPSInService() {

    }
}
