/*
 * Keeps location tracking running as a long-lived Android service, in one of three collection
 * modes read from the "custom_sbor_type" preference: 10 uses cell-based LBS only, 0 uses GPS only,
 * and 1 uses GPS with LBS as a fallback. Broadcasts reach the service through two receivers that
 * post them into an app-wide MutableLiveData, and an observer on the main thread dispatches each
 * one by its action. onStartCommand initializes a LocationHelper, registers this class as the
 * location, event and custom-parameter listener, and schedules repeating read alarms and LBS
 * refresh alarms. Each delivered position goes through onLocationUpdate, which queues protocol
 * strings for sending, may send SOS channel messages, and stores the last coordinates. Fix and
 * provider callbacks keep the has_gps_fix and state_stopped flags current, and the notification
 * and status code chosen elsewhere depend on those flags.
 */
package com.app.realtimetracker;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import com.app.rtt.customparams.CustomParams;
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
import com.app.rtt.sensors.LinearAcceleration;
import com.app.rtt.settings.config.ServerMonitoring;
import com.app.rtt.settings.extrimchannels.ChannelBroadcastReceiver;
import com.app.rtt.settings.extrimchannels.ChannelViewModel;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the listener for location and fix changes, tracker events and custom parameter changes.
 * It registers itself with all three singletons only during the first start command, so no
 * callback reaches it before onStartCommand has run with start_id 1.
 */
public class Service_AllTimeGps extends LifecycleService implements LocationEventListener.OnLocationListener, Events.onEventsListener, CustomParams.onParamsListener {

    private static final String Tag = "RTT_FullTimeGps";
    /**
     * Static, so every instance shares it. It is assigned in onCreate, and manageReadAlarm and
     * onTaskRemoved reload it if it is found null.
     */
    private static SharedPreferences settings;
    /**
     * Channel for the Android O and later foreground notification. The SOS error notification
     * built in onLocationUpdate also uses it.
     */
    private String CHANNEL_ID = "Service_TimeGPS";

    /**
     * Id of the foreground notification. The plain pre-O notification and the foreground-mode
     * switch use the separate id 100005, and the SOS result notification uses 99999.
     */
    private static final int FOREGROUND_ID = 3377;
    /**
     * Action fired by the read alarm and by the one-second job-mode timer, and handled by the
     * observer to take a reading.
     */
    public static final String READ_INTENT = "read_intent";

    /**
     * Acquired in onCreate with no timeout and set to non-reference-counted, so the single release
     * in onDestroy frees it however many times it was acquired.
     */
    private PowerManager.WakeLock wakelock;

    /**
     * Action of the LBS refresh alarm or job, handled by the observer to refresh cell data and
     * re-arm itself.
     */
    private static final String LBS_UPDATE_INTENT = "lbs_update_intent";

    /**
     * Set to null in onDestroy after cancelAll. Code that runs after that point must check it for
     * null before posting.
     */
    private NotificationManager mNM;

    /**
     * Used only when "pref_job" is true. It is replaced on every one-second tick, so a stop call
     * cancels only the latest Timer.
     */
    private Timer sendTimer;
    private LocationHelper locHelper;
    private SharedPreferences.Editor settings_editor;

    /**
     * Request codes for manageReadAlarm and manageLbsAlarm. STATE_FIRST means something only to
     * manageLbsAlarm, where it gives a first delay of one second.
     */
    private static final int STATE_STOP = 0;
    private static final int STATE_REPEAT = 1;
    private static final int STATE_FIRST = 2;

    /**
     * Set when GPS goes out of service and cleared when it comes back. The status code and
     * notification colour chosen when there is no fix depend on it.
     */
    private boolean state_stopped = false;
    /**
     * When false, the next manageReadAlarm call schedules and cancels nothing and only sets the
     * flag back to true. A "coordinate_request_intent" uses this so that one reading does not
     * re-arm the read alarm.
     */
    private boolean restart_timer = true;

    /**
     * Read interval in seconds; the job-mode timer compares it against one-second ticks. Before
     * its first use, onStartCommand and manageReadAlarm overwrite it from preferences or from the
     * current adaptive mode.
     */
    private int send_interval = 10000;

    /**
     * A value of 1 means the next location update must also be sent through the message channels.
     * onLocationUpdate resets it to 0 once it starts that send.
     */
    private int result_chanel = 0;
    /**
     * Adds an "SOS" parameter and the "Sos" comment to the next packet. It is cleared on the main
     * thread after the channel send finishes.
     */
    private boolean isSOS = false;
    /**
     * Phone number passed to the channel send. A missing extra leaves it null, and it is cleared
     * to "" after each send.
     */
    private String result_phone = "";

    /**
     * Obtained during the first start command and released in onDestroy.
     */
    private WifiManager.WifiLock wifiLock = null;
    /**
     * True between onFixAcuired and the next onFixLost, onGPSOutOfService or onGPSInService. Both
     * fix callbacks act only on a change of this flag.
     */
    private boolean has_gps_fix;
    /**
     * Counts one-second ticks of the job-mode timer. It resets to 0 when it reaches send_interval
     * and a read broadcast is sent.
     */
    private int sendCount = 0;
    /**
     * Set when the fine-location permission is missing. The first update that arrives with the
     * permission granted and no fix re-runs init_gps_mode once and clears the flag.
     */
    private boolean firstPermissionFix;
    /**
     * Icon and text of the last shown notification, used by update_notification to skip redraws.
     * Only its pre-O branches store them, and a "sendservice" extra or the pre-O dismissal resets
     * them.
     */
    private int notifyIcon = 0;
    private String notifyText = "";

    /**
     * StopService intent passed to every notification builder. It is set to null while
     * "is_buttons_blocked" is on and rebuilt when it is off.
     */
    private Intent stopIntent;

    /**
     * App-wide LiveData shared with App_Application. Both receivers write to it, and only the
     * observer below reads it.
     */
    private MutableLiveData<Intent> serviceData;
    /**
     * These two flags ensure onDestroy unregisters only the receivers that were actually
     * registered.
     */
    private boolean isServiceReceiver = false;
    private boolean isProviderReceiver = false;

    /**
     * Created on each non-stop start command. onLocationUpdate reads it to decide whether to build
     * packets for the secondary server.
     */
    private ServerMonitoring serverMonitoring;

    /**
     * Registered during the first start command for the custom actions plus screen on/off and
     * idle-mode changes. It does no work itself and only hands the intent to the shared LiveData.
     */
    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                if ((intent.getAction() != null) && (serviceData != null)) {
                    // postValue runs on the executor thread, and the observer then receives the
                    // value on the main thread. LiveData keeps only the latest posted value, so
                    // when two posts land before the main thread runs, the observer sees only the
                    // second.
                    App_Application.getExecutorService().execute(() -> {
                        serviceData.postValue(intent);
                    });//end Runnable
                }//end if
            }//end if
        }//end on Receive
    };//end

    /**
     * Runs on the main thread for each value posted to serviceData. Actions not in this list, and
     * the null value posted in onDestroy, are ignored.
     */
    private Observer<Intent> observer = intent -> {
        if (intent != null) {
            if ((intent.getAction() != null) && (intent.getAction().equals("coordinate_request_intent") ||
                    intent.getAction().equals("get_states_intent") ||
                    intent.getAction().equals("show_notification_intent") ||
                    intent.getAction().equals(Intent.ACTION_SCREEN_ON) ||
                    intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ||
                    intent.getAction().equals("live_timestamp_intent") ||
                    intent.getAction().equals("foreground_mode_intent") ||
                    intent.getAction().equals("read_intent") ||
                    intent.getAction().equals(LBS_UPDATE_INTENT) ||
                    intent.getAction().equals("request_notification") ||
                    intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION) ||
                    intent.getAction().equals("com.app.realtimetracker.timer") ||
                    intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED") ||
                    intent.getAction().equals("com.app.rtt.getadaptivemode"))) {

                Logger.d(Tag, "ServiceData: getAction is " + intent.getAction(), false);

                if (intent.getAction().equals("coordinate_request_intent")) {//если статус запроса
                    Logger.i(Tag, "one time request", true);
                    // Makes the read alarm skip its next re-arm, so this reading does not
                    // reschedule it.
                    restart_timer = false;
                } else if (intent.getAction().equals("get_states_intent")) {

                    // A preference value that is not numeric throws here, because this parse has
                    // no catch around it.
                    int sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));

                    // Status codes sent per state: 5 for LBS-only mode, 0 with a fix, 4 when GPS
                    // is stopped and 1 while waiting. Modes outside 10, 0 and 1 send nothing.
                    if (sbor_type == 10) {
                        Commons.UpdateActivity(this, 5);
                    } else if ((sbor_type == 0) || (sbor_type == 1)) {

                        if (has_gps_fix) {
                            Commons.UpdateActivity(this, 0);
                        } else if (state_stopped) {
                            Commons.UpdateActivity(this, 4);
                        } else {
                            Commons.UpdateActivity(this, 1);
                        }//end else
                    }//end else
                } else if (intent.getAction().equals("show_notification_intent")) {

                    if (intent.getExtras() != null) {
                        // A "sendservice" extra clears the cached icon and text, which forces
                        // update_notification to redraw even when nothing changed.
                        if (intent.getExtras().containsKey("sendservice")) {
                            notifyIcon = 0;
                            notifyText = "";
                        }//end if
                    }//end if

                    // Before Android O, with neither the plain notification nor foreground mode
                    // enabled, any notification still on screen is removed. The notifyIcon check
                    // limits this to the case where one was actually shown.
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) &&
                            (!settings.getBoolean("pref_notification", false)) && (!settings.getBoolean("is_foreground", false)) &&
                            (notifyIcon != 0)) {
                        stopForeground(true);
                        if (mNM != null) {
                            mNM.cancel(100005);
                            mNM.cancel(FOREGROUND_ID);
                        }
                        notifyIcon = 0;
                        notifyText = "";
                    }//end if

                    int sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));
                    Commons.initLocale(this);

                    // Picks the notification that matches the current state, using the same state
                    // order as the "get_states_intent" branch above.
                    if (sbor_type == 10) {
                        update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.notification_lbs).toString());
                    } else if ((sbor_type == 0) || (sbor_type == 1)) {

                        if (has_gps_fix) {
                            update_notification(R.drawable.gps_indicator_green, R.drawable.gps_indicator_large_green, getText(R.string.notification_gps_read).toString());
                        } else if (state_stopped) {
                            update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red, getText(R.string.notification_gps_off).toString());
                        } else {
                            // With no fix and GPS not stopped: yellow "lost" if GPS and permission
                            // are available. Otherwise mode 1 shows the blue LBS text and mode 0
                            // the red GPS-off text.
                            if(locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                                update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_lost).toString());
                            }else{
                                if(sbor_type == 1) {
                                    update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.notification_lbs).toString());
                                }else{
                                    update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red, getText(R.string.notification_gps_off).toString());
                                }
                            }
                        }//end else
                    }//end else
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {//если экран выключен

                    // Only logs in modes 1 and 10. Any parse error is caught, so event 111 below
                    // is still recorded.
                    try {
                        int sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));
                        if ((sbor_type == 1) || (sbor_type == 10)) {
                            Logger.i(Tag, "SCREEN_OFF", true);
                        }//end if
                    } catch (Exception e) {
                        Logger.e(Tag, "Error execute for screen off event", true);
                        e.printStackTrace();
                    }//end catch

                    // Records event 111 for screen off. The screen-on branch records 110, in every
                    // mode.
                    Events.makeEvent(this, 4, 111, "0");

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {//если экран включен

                    int sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));

                    if ((sbor_type == 1) || (sbor_type == 10)) {
                        Logger.i(Tag, "SCREEN_ON", true);
                    }//end if
                    Events.makeEvent(this, 4, 110, "0");

                } else if (intent.getAction().equals("live_timestamp_intent")) {

                    Logger.i(Tag, "live timestamp", true);
                    // Stores the time of this liveness ping with an asynchronous apply.
                    settings_editor.putLong("live_timestamp", System.currentTimeMillis());
                    settings_editor.apply();
                } else if (intent.getAction().equals("foreground_mode_intent")) {

                    Logger.i(Tag, "foreground mode switch state", true);
                    // "new_value" true puts the service into the foreground. False drops
                    // foreground state and posts the same content as an ordinary notification
                    // under id 100005.
                    boolean set_notificate = intent.getBooleanExtra("new_value", false);

                    try {
                        Intent notifyIntent = Wear.getAppIntent(getApplicationContext());
                        notifyIntent.setPackage(getPackageName());

                        Notification ntf = null;

                        // Default content, kept only when the mode is not 10, 0 or 1. Otherwise
                        // the mode checks below replace it.
                        if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                            ntf = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.mode_alltime).toString(), getText(R.string.notification_gps_wait).toString(), 100005, false, true, stopIntent);
                        } else {
                            ntf = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), getText(R.string.gps_off_send_ping_message).toString(), 100005, false, true, stopIntent);
                        }//end else

                        int sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));

                        if (sbor_type == 10) {
                            ntf = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), getText(R.string.notification_lbs).toString(), 100005, false, true, stopIntent);
                        } else if ((sbor_type == 0) || (sbor_type == 1)) {

                            if (has_gps_fix) {
                                ntf = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_green, R.drawable.gps_indicator_large_green, getText(R.string.mode_alltime).toString(), getText(R.string.notification_gps_read).toString(), 100005, false, true, stopIntent);
                            } else if (state_stopped) {
                                ntf = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red, getText(R.string.mode_alltime).toString(), getText(R.string.notification_gps_off).toString(), 100005, false, true, stopIntent);
                            } else {
                                if(locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                                    ntf = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.mode_alltime).toString(), getText(R.string.notification_gps_lost).toString(), 100005, false, true, stopIntent);
                                }else{
                                    ntf = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), getText(R.string.gps_off_send_ping_message).toString(), 100005, false, true, stopIntent);
                                }

                            }//end else
                        }//end else

                        // Leaving foreground removes the foreground notification, so the same
                        // content is reposted right away under id 100005.
                        if (!set_notificate) {
                            stopForeground(true);
                            mNM.notify(100005, ntf);
                        } else {
                            try {
                                // Removes the plain copy first so the foreground notification does
                                // not appear beside it.
                                mNM.cancel(100005);
                            } catch (NullPointerException e) {
                                Logger.e(Tag, "", e, false);
                            }//end catch

                            startForeground(FOREGROUND_ID, ntf);
                        }//end else

                    } catch (NullPointerException e) {
                        Logger.e(Tag, "", e, true);
                    }//end catch
                } else if (intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {

                    Logger.i(Tag, "Idle mode changed", true);
                    // Passes the continuous start type so the helper can react to the device
                    // entering or leaving idle mode.
                    Commons.wake_up_from_idle(getApplicationContext(), Commons.START_TYPE_CONTINUOUS, settings);

                } else if (intent.getAction().equals("read_intent")) {//если время чтения, считываем координаты

                    // Alarm-driven reads happen only when the timer preference is off. When it is
                    // on, TimerService's "com.app.realtimetracker.timer" broadcast drives reads
                    // instead.
                    if (!Commons.isTimerPrefSelected(getApplicationContext())) {
                        // "getlog" false means the position was already saved by adaptive mode, so
                        // the pending alarm is cancelled without a reading before the re-arm.
                        if (intent.getBooleanExtra("getlog", true)) {
                            Logger.i(Tag, "save location for alarm", true);
                            locHelper.getLocation();
                        } else {
                            manageReadAlarm(STATE_STOP);
                            Logger.i(Tag, "Alarm is restarted without saved coords. Before saved by adaptive mode.", true);
                        }//end else
                        // Re-arms the next read in either case. When restart_timer was cleared by
                        // a one-time request, this call only sets the flag back.
                        manageReadAlarm(STATE_REPEAT);
                    }//end if
                } else if (intent.getAction().equals("com.app.realtimetracker.timer")) {//если время чтения, считываем координаты
                    // Counterpart of the branch above, active only when the timer preference is
                    // on.
                    if (Commons.isTimerPrefSelected(getApplicationContext())) {
                        Logger.i(Tag, "save location for time", true);
                        locHelper.getLocation();
                    }//end if
                } else if (intent.getAction().equals(LBS_UPDATE_INTENT)) {
                    Logger.e(Tag, "update lbs", true);
                    // Refreshes cell data and schedules the next refresh 120 seconds later through
                    // manageLbsAlarm.
                    locHelper.startLBS(false);
                    manageLbsAlarm(STATE_REPEAT);
                } else if (intent.getAction().equals("request_notification")) {

                    // Stores what the next location update should send. "result_chanel" 1 or 2
                    // marks a pending channel send, and other values leave any earlier request as
                    // it was.
                    int sbor_result = 0;

                    try {
                        sbor_result = intent.getIntExtra("result_chanel", 0);
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "", e, false);
                    }//end catch

                    if ((sbor_result == 1) || (sbor_result == 2)) {
                        result_chanel = 1;
                    }//end if

                    try {
                        // The integer "sos_mode_int" extra takes priority. Only when it is absent
                        // is the boolean "sos_mode" read.
                        if (intent.getExtras() != null && intent.getExtras().containsKey("sos_mode_int")) {
                            isSOS = intent.getIntExtra("sos_mode_int", 0) == 1;
                        } else {
                            isSOS = intent.getBooleanExtra("sos_mode", false);
                        }//end else
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "", e, false);
                    }//end catch

                    try {
                        result_phone = intent.getStringExtra("result_phone");
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "", e, false);
                    }//end catch
                }//end else

                // Only logs the current location switch state; provider changes do not alter
                // tracking here.
                if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                    boolean locationState = isLocationEnabled(getApplicationContext());
                    Logger.v(Tag, "Location provider turn state: " + locationState, false);
                }//end if

                if (intent.getAction().equals("com.app.rtt.getadaptivemode")) {
                    // Answers a request for the current adaptive mode without the animation flag.
                    sendChangeModeRecevier(false);
                }//end if
            }//end
        }//end if
    };

    /**
     * Registered on every non-stop start command, only for provider changes. It forwards into the
     * same LiveData path as serviceReceiver.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
                if ((intent.getAction() != null) && (serviceData != null)) {
                    App_Application.getExecutorService().execute(() -> {
                        serviceData.postValue(intent);
                    });//end Runnable
                }//end if
            }//end if
        }//end on Receive
    };//end

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the app locale to the base context, then installs SplitCompat so resources from
        // dynamically delivered feature modules resolve in this service.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.install(this);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Single shared editor. Most writes use apply, and onFixLost and the wear messages write
        // synchronously.
        settings_editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();

        Logger.v(Tag, "Create", false);

        //------------------------------------
        stopIntent = new Intent(this, StopService.class);
        // Restricts the stop intent to this app's own package.
        stopIntent.setPackage(getPackageName());

        String wakelockTag = "com.app.realtimetracker:LOCK";

        // On API 23 devices whose manufacturer is Huawei, the wake lock uses a different tag;
        // everywhere else it uses the default above.
        if ((Build.VERSION.SDK_INT == 23) && (Build.MANUFACTURER.equalsIgnoreCase("Huawei"))) {
            wakelockTag = "LocationManagerService";
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakelockTag);
        wakelock.setReferenceCounted(false);
        // Keeps the CPU awake for the whole life of the service.
        wakelock.acquire();
        //------------------------------------

        serviceData = App_Application.getInstance().getServiceData();
        Logger.v(Tag, "ServiceData: observer installed.", true);
        // Bound to this service's lifecycle, so the observer stops receiving when the service is
        // destroyed. onDestroy also removes it explicitly.
        serviceData.observe(this, observer);

        // True when fine location is not yet granted. onLocationUpdate uses this to re-initialise
        // GPS once the permission arrives.
        firstPermissionFix = !CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        mNM = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        locHelper = new LocationHelper(this);

        // On Android O and later, the channel is created and the service enters the foreground
        // here in onCreate, before any start command. A service started with
        // startForegroundService must call startForeground promptly, and this placement meets that
        // rule.
        if(Build.VERSION.SDK_INT >= 26) {
            CharSequence name = getString(R.string.notification_main_service_channel);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Intent notifyIntent = Wear.getAppIntent(getApplicationContext());
            notifyIntent.setPackage(getPackageName());

            Notification ntf = null;

            // The first text depends on whether GPS and the location permission are both
            // available: yellow "waiting" if so, otherwise the blue ping message.
            if(locHelper.isGPSAvailable() && locHelper.isLocationPermission()){
                ntf = CustomTools.get_chanel_notification(this, CHANNEL_ID, notifyIntent, R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_wait).toString(), "", false, true, stopIntent);
            }else{
                ntf = CustomTools.get_chanel_notification(this, CHANNEL_ID, notifyIntent, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.gps_off_send_ping_message).toString(), "", false, true, stopIntent);
            }

            startForeground(FOREGROUND_ID, ntf);
        }
        // Starts TimerService when the timer preference is selected; that service drives readings
        // while the timer preference is on.
        startTimerService();
    }

    /**
     * Also serves as the fallback in manageReadAlarm when alarms are unavailable. It does nothing
     * unless the timer preference is selected.
     */
    private void startTimerService() {
        if (Commons.isTimerPrefSelected(this)) {
            Intent alltime_service = new Intent(this, TimerService.class);
            alltime_service.setPackage(getPackageName());
            CustomTools.start_service(getApplicationContext(), alltime_service, 1);
        }//end if
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int start_id) {
        super.onStartCommand(intent, flags, start_id);

        Logger.v(Tag, "Start service full time gps", true);

        Commons.initLocale(this);

        // Posts state 0 for running. onDestroy posts 1.
        App_Application.getInstance().getGpsServiceState().postValue(0);

        // A "stop_service" action stops the service. A null intent, as delivered when the system
        // restarts a sticky service, falls through to the normal path.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("stop_service")) {
            Logger.v(Tag, "Received Stop Foreground Intent", false);
            stopForeground(true);
            stopSelf();
        } else {//иначе выполняем сервис

            serverMonitoring = new ServerMonitoring(getApplicationContext());

            // Tells listeners the tracker is in mode 0, with the adaptive mode JSON and animation
            // when adaptive mode is on.
            sendChangeModeRecevier(true);

            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
            ContextCompat.registerReceiver(this, providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
            isProviderReceiver = true;

            // A stored start type of 0 means the service was not started through the tracker start
            // flow, so it stops immediately.
            if (settings.getInt("Service_start_type", 0) == 0) {
                Logger.i(Tag, "Incorrect service start. Stop self.", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                    stopSelf();
                } else {
                    stopSelf();
                }//end else
            } else if (start_id == 1) {

                // Resets the session counters and the liveness timestamp for the new run.
                settings_editor.putInt("service_session", 0);
                settings_editor.putInt("send_session", 0);
                settings_editor.putLong("live_timestamp", System.currentTimeMillis());
                settings_editor.apply();

                IntentFilter intentFilter = new IntentFilter("coordinate_request_intent");
                intentFilter.addAction("get_states_intent");
                intentFilter.addAction("show_notification_intent");
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction("live_timestamp_intent");

                intentFilter.addAction("foreground_mode_intent");
                intentFilter.addAction(READ_INTENT);
                intentFilter.addAction(LBS_UPDATE_INTENT);
                intentFilter.addAction("request_notification");
                intentFilter.addAction("com.app.realtimetracker.timer");
                intentFilter.addAction("com.app.rtt.getadaptivemode");

                // The idle-mode action is only added on API 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intentFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
                }//end if

                // Not exported, so only in-app broadcasts and system broadcasts such as screen on
                // and off are received.
                ContextCompat.registerReceiver(this, serviceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                isServiceReceiver = true;

                wifiLock = CustomTools.keepWiFiConnection(this);

                // Telephony and the location object are initialised before the listeners are
                // registered, so the first callbacks find them ready.
                locHelper.initTelephonyManager();
                locHelper.initLocationObject();

                // From here on, location, event and parameter callbacks can reach this instance.
                LocationEventListener.getInstance().setListener(this);
                Events.getInstance().setListener(this);
                CustomParams.getInstance().setListener(this);

                // Reads the interval from preferences, with "10" as the default.
                send_interval = Commons.GetSendTime(getApplicationContext(), settings, "10");
                restart_timer = true;
                //--------------
                int sbor_type = 1;
                try {
                    sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));
                } catch (NumberFormatException e) {
                    Logger.e(Tag, "", e, true);
                }//end catch

                //-----------LBS mode----------------
                if (sbor_type == 10) {
                    Logger.i(Tag, "init LBS mode", true);
                    locHelper.init_lbs_mode();
                    manageReadAlarm(STATE_REPEAT);
                    manageLbsAlarm(STATE_FIRST);
                    Commons.UpdateActivity(this, 5);

                    // The LBS notification is posted here only when the plain-notification
                    // preference is on and foreground mode is off.
                    if (settings.getBoolean("pref_notification", false) && (!settings.getBoolean("is_foreground", false))) {
                        Intent notifyIntent = Wear.getAppIntent(getApplicationContext());
                        notifyIntent.setPackage(getPackageName());
                        CustomTools.ShowNotification(this, notifyIntent, mNM, R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.mode_alltime).toString(), getText(R.string.notification_lbs).toString(), 100005, false, true, stopIntent);
                    }//end if
                } else if (sbor_type == 0) {
                    Logger.i(Tag, "init mode only GPS", true);

                    // GPS-only mode: wakes the idle handling first, then starts GPS and the
                    // acceleration sensor.
                    Commons.wake_up_from_idle(this, Commons.START_TYPE_CONTINUOUS, settings);

                    locHelper.init_gps_mode();
                    locHelper.init_acceleration();

                    manageReadAlarm(STATE_REPEAT);

                    // Without fine location the mode stays initialised but reports nothing here.
                    // onLocationUpdate retries init_gps_mode once the permission appears.
                    if (!CustomTools.check_permission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        Logger.i(Tag, "Not GPS prmissions. Tracker off.", true);
                    } else {
                        Logger.i(Tag, "GPS prmissions are correct.", true);

                        if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                            Commons.UpdateActivity(this, 1);
                            Commons.initLocale(this);

                            if(locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                                update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_wait).toString());
                            }else{
                                update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.gps_off_send_ping_message).toString());
                            }
                        } else {

                            Logger.i(Tag, "GPS provider off", true);

                            // "notgps_alert", on by default, opens the GPS/LBS-off screen.
                            // Otherwise the state is shown as stopped, with has_gps_fix false and
                            // state_stopped true.
                            if (settings.getBoolean("notgps_alert", true)) {
                                Logger.i(Tag, "Open settings activity", true);
                                Intent intent_stat = new Intent(getApplicationContext(), Activity_GPS_LBS_off.class);
                                // NEW_TASK is needed because the activity is started from a
                                // service context rather than from an activity.
                                intent_stat.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent_stat.putExtra("who", 0);
                                intent_stat.setPackage(getPackageName());
                                getApplicationContext().startActivity(intent_stat);
                            } else {
                                Logger.i(Tag, "GPS off.", true);

                                Commons.initLocale(this);
                                update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red, getText(R.string.notification_gps_off).toString());
                                Commons.UpdateActivity(this, 2);
                                has_gps_fix = false;
                                state_stopped = true;
                            }//end else
                        }//end else
                    }//end else
                } else if (sbor_type == 1) {
                    Logger.i(Tag, "init mode GPS+LBS", true);
                    locHelper.init_lbs_mode();
                    manageReadAlarm(STATE_REPEAT);
                    manageLbsAlarm(STATE_FIRST);

                    // In mode 1 without location permission only LBS runs. GPS and acceleration
                    // are started only when the permission is present.
                    if (!locHelper.isLocationPermission()) {//если нет разрешений
                        Logger.i(Tag, "Not GPS permissions.", true);
                        Commons.UpdateActivity(this, 5);
                        Commons.initLocale(this);
                        update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.notification_lbs).toString());
                    } else {
                        Commons.wake_up_from_idle(this, Commons.START_TYPE_CONTINUOUS, settings);

                        locHelper.init_gps_mode();
                        locHelper.init_acceleration();

                        if (locHelper.isGPSAvailable() && locHelper.isLocationPermission()) { //если gps датчик включен
                            Logger.i(Tag, "GPS provider on.", true);
                            Commons.UpdateActivity(this, 1);
                            Commons.initLocale(this);
                            update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_wait).toString());
                        } else {//если gps выключен
                            Logger.i(Tag, "GPS provider off. Init LBS", true);

                            Commons.UpdateActivity(this, 5);
                            Commons.initLocale(this);
                            update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.notification_lbs).toString());
                        }//end else
                    }//end else
                } else {//если установлены не верные настройки
                    Logger.i(Tag, "incorrect mode. Stop self.", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                        stopSelf();
                    } else {
                        stopSelf();
                    }//end else
                }//end else

                // Tells a paired wearable that the tracker is running, but only while the app UI
                // is not started.
                if (Commons.isWearable(getApplicationContext()) && (!App_Application.getInstance().isAppStart())) {

                    WearViewModel.WearMesssage wearMesssage = new WearViewModel.WearMesssage("tracker_buttons", String.valueOf(1));
                    // commit writes synchronously, so the stored button state is current before
                    // the message goes out.
                    settings.edit().putString("button_tracker_state", wearMesssage.getMessage()).commit();

                    Logger.v(Tag, "Message for Rtt wear. Send button state command with flag = STOP_MODE", false);
                    Commons.sendPhoneMesasage(getApplicationContext(), wearMesssage, Tag);
                }//end if
            }//end if
        }//end else

        // START_STICKY asks the system to recreate the service after it is killed. That later
        // start arrives with a null intent and takes the normal path above.
        return START_STICKY;
    }

    /**
     * Sends "com.app.rtt.changemode" with mode 0. It includes the current adaptive mode as Gson
     * JSON and the animate flag only when adaptive mode is on and has a current mode.
     */
    private void sendChangeModeRecevier(boolean animate) {
        Intent intent = new Intent();
        intent.setAction("com.app.rtt.changemode");
        intent.putExtra("mode", 0);

        if((locHelper != null) &&
                (locHelper.getAdaptiveHandler().isAdaptiveModeEnabled())
                && (locHelper.getAdaptiveHandler().getCurrentMode() != null)) {
            intent.putExtra("adaptive_mode", new Gson().toJson(locHelper.getAdaptiveHandler().getCurrentMode()));
            intent.putExtra("animate", animate);
        }//end if

        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        Logger.v(Tag, "Destroy full time gps module", true);

            // A save time of -1 marks that no tracking save is in progress any more.
            // onLocationUpdate sets it to the current time after each update.
            App_Application myawp = App_Application.getInstance();
            if (myawp != null) {
                myawp.setSaveTime(-1);
            }//end if

        // Stops TimerService only when the timer preference is on and that service is running.
        if (Commons.isTimerPrefSelected(this)) {
            if (Service_Manager.isServiceRunning(this, this.getPackageName(), "com.app.realtimetracker.TimerService")) {
                Intent alltime_service = new Intent(this, TimerService.class);
                alltime_service.setPackage(getPackageName());
                stopService(alltime_service);
            }//end if
        }//end if

        Intent intent = new Intent();
        intent.setAction("com.app.rtt.changemode");
        // Mode 3 is the value broadcast on shutdown, while start sends mode 0.
        intent.putExtra("mode", 3);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // GPS, LBS and telephony are each stopped in their own try block, so a failure in one
        // still lets the others stop.
        try {
            if (locHelper != null) {
                locHelper.stopGPS();
            }//end if
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }//end catch

        try {
            if (locHelper != null) {
                locHelper.stopLBS();
            }//end if
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }//end catch

        try {
            if (locHelper != null) {
                locHelper.stopTelephony();
            }//end if
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }//end catch

        try {
            // The flags guard against unregistering a receiver that was never registered, which
            // would throw IllegalArgumentException.
            if (isServiceReceiver) {
                unregisterReceiver(serviceReceiver);
                isServiceReceiver = false;
            }//end if
        } catch (Exception e) {
            Logger.e(Tag, "", e, false);
        }//end catch

        try {
            if (isProviderReceiver) {
                unregisterReceiver(providerReceiver);
                isProviderReceiver = false;
            }//end if
        } catch (Exception e) {
            Logger.e(Tag, "", e, false);
        }//end catch

        // Both cancellations follow the current "pref_job" value. The read-alarm cancel passes
        // through the restart_timer check, so it is skipped if a one-time request left that flag
        // false.
        manageReadAlarm(STATE_STOP);
        manageLbsAlarm(STATE_STOP);

        try {
            // Releases the lock taken during the first start command. A null lock is caught here
            // as a NullPointerException.
            CustomTools.releaseWiFiConnection(wifiLock);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }//end try

        try {
            if (settings.getBoolean("pref_notification", false)) {
                if (mNM != null) {
                    Logger.v(Tag, "Cancel notification", false);
                    mNM.cancel(100005);
                }//end if
            }//end if
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }//end catch

        try {
            // Foreground state is dropped when foreground mode is on, and always on Android O and
            // later, because onCreate started foreground there.
            if (settings.getBoolean("is_foreground", false) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                stopForeground(true);
            }//end
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        // Stops the acceleration listener started by init_acceleration, if it is still listening.
        if (LinearAcceleration.isListening()) {
            LinearAcceleration.stopListening();
        }//end if

        try {
            if (mNM != null) {
                Logger.v(Tag, "Cancel all notification", false);
                // Clears every notification from this app, including the SOS result. The manager
                // is then nulled, and later code checks it for null before posting.
                mNM.cancelAll();
                mNM = null;
            }//end if
        } catch (Exception e) {
            e.printStackTrace();
        }//end catch

        // A pending "set_alarm_again" request switches scheduling from jobs to alarms for the next
        // run, and the flag is removed so this happens once.
        if (settings.getBoolean("set_alarm_again", false)) {
            if (settings_editor == null) {
                settings_editor = settings.edit();
            }//end if

            if (settings_editor != null) {
                settings_editor.putBoolean("pref_job", false);
                settings_editor.putBoolean("pref_alarm", true);
                settings_editor.remove("set_alarm_again");
                settings_editor.apply();
            }//end if
        }//end if

        if (wakelock != null) {
            // With reference counting off, one release frees the lock.
            wakelock.release();
        }//end if

        App_Application.getInstance().getGpsServiceState().postValue(1);

        // Tells the wearable the tracker stopped, under the same app-not-started condition used at
        // start.
        if (Commons.isWearable(getApplicationContext()) && (!App_Application.getInstance().isAppStart())) {

            WearViewModel.WearMesssage wearMesssage = new WearViewModel.WearMesssage("tracker_buttons", String.valueOf(0));
            settings.edit().putString("button_tracker_state", wearMesssage.getMessage()).commit();
            Logger.v(Tag, "Message for Rtt wear. Send button state command with flag = START_MODE", false);

            Commons.sendPhoneMesasage(getApplicationContext(), wearMesssage, Tag);
        }//end if

        if (serviceData != null) {
            Logger.v(Tag, "ServiceData: observer removed", true);
            serviceData.removeObserver(observer);
            // Posts null after removing the observer. The null value is ignored by the observer's
            // null check if it is attached again.
            serviceData.postValue(null);
        }//end if
    }

    /**
     * When the user swipes the app away, the tracker is stopped, then restarted through
     * StartSettings with event parameter "6".
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.i(Tag, "onTaskRemoved", false);

        Commons.StopTracker(this, true, Tag, "0");

        StartSettings ss = new StartSettings(this, Tag);
        Logger.v(Tag, "Set after fail event on task removed", true);
        ss.setEventParam("6");

        // settings may still be null here if onCreate never ran in this process.
        if(settings == null) {
            settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        Commons.startTracker(settings, ss);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the memory level; nothing is released.
        Logger.i(Tag, "Memory usage level - " + level, true);
    }

    /**
     * Redraws only when the icon or text differs from the cached pair. Before Android O it updates
     * the plain or foreground notification depending on preferences; on O and later it replaces
     * the foreground notification's content.
     */
    private void update_notification(int notification_icon, int big_notification_icon, String message) {

        Intent notifyIntent = Wear.getAppIntent(getApplicationContext());
        notifyIntent.setPackage(getPackageName());

        if ((notifyIcon != notification_icon) || (!notifyText.equals(message))) {
            Commons.initLocale(this);

            Logger.v(Tag, "Update notification. Time: "+System.currentTimeMillis(), false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // The plain notification, id 100005, is used when that preference is on and
                // foreground mode is off. When neither preference is on, nothing is shown and the
                // cache is left unchanged.
                if (settings.getBoolean("pref_notification", false) && (!settings.getBoolean("is_foreground", false))) {//если установлено информирование и не включена обычный режим
                    CustomTools.ShowNotification(this, notifyIntent, mNM, notification_icon, big_notification_icon, getText(R.string.mode_alltime).toString(), message, 100005, false, true, stopIntent);
                    notifyIcon = notification_icon;
                    notifyText = message;
                } else if (settings.getBoolean("is_foreground", false)) {

                    // The service leaves and re-enters the foreground so the new content takes
                    // over the foreground notification.
                    stopForeground(true);
                    Notification ntf = CustomTools.get_notification(this, notifyIntent, notification_icon, big_notification_icon, getText(R.string.mode_alltime).toString(), message, 100005, false, true, stopIntent);
                    startForeground(FOREGROUND_ID, ntf);

                    notifyIcon = notification_icon;
                    notifyText = message;
                }//end else
            } else {
                if (mNM != null) {

                    Notification ntf = CustomTools.get_chanel_notification(this, CHANNEL_ID, notifyIntent, notification_icon, big_notification_icon, getText(R.string.mode_alltime).toString(), message, false, true, stopIntent);

                    // Posting under FOREGROUND_ID replaces the content started in onCreate. This
                    // branch does not update the cache, so repeated calls redraw every time.
                    mNM.notify(FOREGROUND_ID, ntf);
                }//end if
            }//end
        }//end if
    }//end notify

    /**
     * Arms or cancels the repeating reading that sends read_intent. With "pref_job" off it uses an
     * alarm, or TimerService if alarms are disabled; with it on, a one-second Timer chain. The
     * interval comes from the adaptive mode when one is active, otherwise from preferences.
     */
    private void manageReadAlarm(int state) {
        if (restart_timer) {
            Intent intent = new Intent();
            intent.setAction("read_intent");
            intent.setPackage(getPackageName());

            // With adaptive mode on but no current mode, the previous send_interval is kept.
            if (locHelper.getAdaptiveHandler() != null && locHelper.getAdaptiveHandler().isAdaptiveModeEnabled()) {
                if (locHelper.getAdaptiveHandler().getCurrentMode() != null) {
                    int send_time = locHelper.getAdaptiveHandler().getCurrentMode().getTime();
                    if (send_interval != send_time) {
                        send_interval = send_time;
                        Logger.v(Tag, "Set alarm send interval to " + send_interval + " sec. Adaptive mode is " + locHelper.getAdaptiveHandler().getCurrentMode().getName(getApplicationContext()), true);
                    }//end if
                }//end if
            } else {
                send_interval = Commons.GetSendTime(getApplicationContext(), settings, "10");
            }//end else

            // settings is static and may be null if this runs before onCreate has set it.
            if (settings == null) {
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            }//end if

            if (settings != null) {
                if (state == STATE_REPEAT) {//если установить новый таймер
                    if (!settings.getBoolean("pref_job", false)) {
                        if (CustomTools.isAlarmEnabled(getApplicationContext())) {
                            // Alarm request code 13 is also used by manageLbsAlarm; the two are
                            // told apart by their different intent actions.
                            CustomTools.start_alarm(this, intent, Tag, 13, send_interval);
                        } else {
                            startTimerService();
                        }//end else
                    } else {
                        // Job mode counts seconds itself. For example, with send_interval 30,
                        // ticks 1 to 29 each take a reading without sending and schedule the next
                        // tick, and tick 30 broadcasts read_intent and resets the count. The
                        // observer then reads and re-arms the chain.
                        sendTimer = new Timer();

                        // Guards against a zero or negative interval, which would make every tick
                        // broadcast a read.
                        if (send_interval <= 0) {
                            send_interval = 10;
                        }//end if

                        sendTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // run executes on the Timer's own thread, so sendCount and the
                                // recursive manageReadAlarm call happen off the main thread.
                                sendCount += 1;
                                if (sendCount >= send_interval) {
                                    Intent intent = new Intent(READ_INTENT);
                                    intent.setPackage(getPackageName());
                                    getApplicationContext().sendBroadcast(intent);
                                    sendCount = 0;
                                } else {
                                    locHelper.getLocationWithoutSend();
                                    manageReadAlarm(STATE_REPEAT);
                                }//end else
                            }//end run
                        }, TimeUnit.SECONDS.toMillis(1));
                    }//end else
                } else if (state == STATE_STOP) {//если отменить таймер
                    // Cancels whichever mechanism the current "pref_job" value selects. If that
                    // preference changed after arming, the other mechanism stays scheduled.
                    if (!settings.getBoolean("pref_job", false)) {
                        CustomTools.stop_alarm(this, intent, Tag);
                    } else {
                        if (sendTimer != null) {
                            sendTimer.cancel();
                        }//end if
                    }//end else
                }//end if
            }//end if
        } else {
            // Consumes the one-time skip set by "coordinate_request_intent".
            restart_timer = true;
        }//end else
    }//end manageReadAlarm

    /**
     * Schedules the LBS refresh through an alarm, or through JobSendBroadcast when "pref_job" is
     * on. STATE_FIRST fires after 1 second, STATE_REPEAT after 120 seconds, and STATE_STOP cancels
     * it.
     */
    private void manageLbsAlarm(int state) {
        Intent intent = new Intent();
        intent.setAction(LBS_UPDATE_INTENT);
        intent.setPackage(getPackageName());

        if (state == STATE_FIRST) {
            if (!settings.getBoolean("pref_job", false)) {
                CustomTools.start_alarm(this, intent, Tag, 13, 1);
            } else {
                PersistableBundle extras = new PersistableBundle();
                extras.putString("intent", LBS_UPDATE_INTENT);
                // The job receives the action name in its extras and the action as its tag;
                // stop_job cancels it by the same tag.
                CustomTools.start_job(this, JobSendBroadcast.class, extras, TimeUnit.SECONDS.toMillis(1), LBS_UPDATE_INTENT);
            }//end else
        } else if (state == STATE_REPEAT) {
            if (!settings.getBoolean("pref_job", false)) {
                CustomTools.start_alarm(this, intent, Tag, 13, 2 * 60);
            } else {
                PersistableBundle extras = new PersistableBundle();
                extras.putString("intent", LBS_UPDATE_INTENT);
                CustomTools.start_job(this, JobSendBroadcast.class, extras, TimeUnit.SECONDS.toMillis(2 * 60), LBS_UPDATE_INTENT);
            }//end else
        } else if (state == STATE_STOP) {
            if (!settings.getBoolean("pref_job", false)) {
                CustomTools.stop_alarm(this, intent, Tag);
            } else {
                CustomTools.stop_job(this, JobSendBroadcast.class, LBS_UPDATE_INTENT);
            }//end
        }//end else
    }//end manageLbsAlarm

    /**
     * Handles every delivered position. It refreshes the notification state, adds any SOS marker,
     * then either builds and queues protocol strings or only records history in offline mode. It
     * then stores the last coordinates unless the point was relabelled as a ping, appends to the
     * track file if enabled, and stamps the save time.
     */
    @Override
    public void onLocationUpdate(LocationData locationData) {

        Logger.i(Tag, "onLocationUpdate", true);

        // Losing the permission sets firstPermissionFix, so GPS is re-initialised once the
        // permission returns and before any fix.
        if (!CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.v(Tag, "Location permission deactivated. Gps fixed = " + has_gps_fix, false);

            firstPermissionFix = true;
        } else {

            if (!has_gps_fix) {
                if (firstPermissionFix) {
                    Logger.v(Tag, "Gps fixed = " + has_gps_fix, false);

                    locHelper.init_gps_mode();
                    firstPermissionFix = false;
                }//end if
            }//end if
        }//end else

        Intent showNotifyIntent = new Intent("show_notification_intent");
        showNotifyIntent.setPackage(getPackageName());

        // Each update rebuilds or drops the stop action to follow "is_buttons_blocked", then asks
        // the observer to redraw the notification.
        if (settings.getBoolean("is_buttons_blocked", false) && (stopIntent != null)) {
            stopIntent = null;
            sendBroadcast(showNotifyIntent);
        } else if (!settings.getBoolean("is_buttons_blocked", false)) {
            stopIntent = new Intent(this, StopService.class);
            stopIntent.setPackage(getPackageName());
            sendBroadcast(showNotifyIntent);
        }//end else

        // Clears the helper's pending read request now that a position has arrived.
        locHelper.resetReadRequest();

        ArrayList<Wialon.Param> customParams = new ArrayList<>();

        // "Timer" is the default comment for the MT60 packet. SOS updates change it to "Sos" and
        // add an SOS parameter to the Wialon packet.
        String comment = "Timer";
        if (isSOS) {
            customParams.add(new Wialon.Param("SOS", "1", "1"));
            comment = "Sos";
        }//end if

        int sbor_type = 1;
        try {
            sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));
        } catch (NumberFormatException e) {
            Logger.e(Tag, "", e, true);
        }//end catch

        boolean file_write_save = true;

        // In GPS-only mode, a point of type "V" is relabelled "P". It is also kept out of the
        // last-coordinate preferences below.
        if ((sbor_type == 0) &&
                (locationData.getLocationType().equalsIgnoreCase("V"))) {
            Logger.v(Tag, "Get LBS coords for SBOR_GPS mode. Set ping flag and ont saved to pref.", true);

            locationData.setLocationType("P");
            file_write_save = false;
        }//end if

        // The request is consumed before the background send starts, so a second update does not
        // send it again.
        if (result_chanel == 1) {
            Logger.i(Tag, "Send SMS notification", true);
            result_chanel = 0;

            ExecutorService executorService = App_Application.getExecutorService();
            if (executorService != null) {
                executorService.execute(() -> {
                    // The channel send runs on the shared executor. The result is handled on the
                    // main thread, where isSOS and result_phone are reset.
                    int[] sends = ChannelViewModel.sendChannelMessage(getApplicationContext(), Tag, locationData, Service_AllTimeGps.this.result_phone, isSOS);

                    new Handler(Looper.getMainLooper()).post(() -> {
                        isSOS = false;
                        Service_AllTimeGps.this.result_phone = "";

                        if (sends != null) {
                            StringBuilder message = new StringBuilder();

                            boolean error = false;
                            int chanelAdded = 0;
                            int chanelError = 0;

                            // The result array is read by position: index 0 is Telegram, 1 Viber,
                            // 2 VKontakte, 3 email and 4 SMS.
                            for (int i = 0; i < sends.length; i++) {
                                int result = sends[i];

                                String channel = "";
                                switch (i) {
                                    case 0: {
                                        channel = getString(R.string.telegram_channel);
                                        break;
                                    }//end case
                                    case 1: {
                                        channel = getString(R.string.viber_channel);
                                        break;
                                    }//end case
                                    case 2: {
                                        channel = getString(R.string.vkontakte);
                                        break;
                                    }//end case
                                    case 3: {
                                        channel = getString(R.string.email_channel);
                                        break;
                                    }//end case
                                    case 4: {
                                        channel = getString(R.string.sms_channel);
                                        break;
                                    }//end case
                                }//end switch

                                // -1 is left out of the count of added channels. 0 is success,
                                // 1000 sets the error flag, and any other value adds a line of
                                // error text.
                                if (result != -1) {
                                    chanelAdded += 1;
                                }//end if

                                if ((result != -1) && (result != 1000) &&
                                        (result != 0)) {
                                    message.append(channel).append(": ").append(Commons.getTparamError(getApplicationContext(), result)).append("\n");
                                    chanelError += 1;
                                } else if (result == 1000) {
                                    error = true;
                                }//end else
                            }//end for

                            // When every added channel failed, error is forced true. This includes
                            // the case where no channel was added at all, since 0 equals 0.
                            if (chanelAdded == chanelError) {
                                if (!error) {
                                    error = true;
                                }//end if
                            }//end if

                            // Nothing is reported when no channel produced error text and error is
                            // set. For example, results of 1000 and -1 everywhere else give 1
                            // added and 0 errors, and the method returns.
                            if ((chanelError == 0) && error) {
                                return;
                            }//end if

                            // With the app open, the result goes to the UI as a broadcast.
                            // Otherwise a notification with id 99999 is shown.
                            if (App_Application.getInstance().isAppStart()) {

                                Intent sendErrorIntent = new Intent("send_sos_message_error");
                                sendErrorIntent.putExtra("message", message.toString());
                                sendErrorIntent.putExtra("sendresult", error);
                                sendErrorIntent.setPackage(getPackageName());
                                sendBroadcast(sendErrorIntent);

                            } else {

                                String messageBody = null;
                                // error false here means at least one channel accepted the message
                                // and none failed, which leads to the queue message. Otherwise the
                                // collected error text is appended.
                                if (!error) {
                                    messageBody = getString(R.string.sos_send_queue_error);
                                } else {
                                    messageBody = getString(R.string.sos_send_error) + message.toString();
                                }//end else

                                Intent notifyIntent = new Intent(getApplicationContext(), ChannelBroadcastReceiver.class);
                                notifyIntent.setAction("com.app.rtt.clear_queue");
                                notifyIntent.setPackage(getPackageName());

                                PendingIntent deleteIntent = null;
                                // Android S and later require an explicit mutability flag on
                                // PendingIntent.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
                                } else {
                                    deleteIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notifyIntent, 0);
                                }//end else

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    // The delete action sends "com.app.rtt.clear_queue" to
                                    // ChannelBroadcastReceiver.
                                    NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_action_stop, getString(R.string.menu_delete), deleteIntent).build();

                                    Notification ntf = new NotificationCompat.Builder(this, CHANNEL_ID)
                                            .setContentText(getString(R.string.sos_notify_title))
                                            .setSmallIcon(R.drawable.gps_indicator_red)
                                            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_sos_button))
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                                            .addAction(action)
                                            .build();

                                    if (mNM != null) {
                                        mNM.notify(99999, ntf);
                                    }//end if
                                } else {
                                    // Before Android O the shared helper builds the notification,
                                    // with the SOS icon as its large image and no stop action.
                                    Notification notification = CustomTools.get_notification(this, notifyIntent, R.drawable.gps_indicator_red, R.drawable.ic_sos_button, getString(R.string.sos_notify_title), messageBody, 100005, true, false, null);
                                    if (mNM != null) {
                                        mNM.notify(99999, notification);
                                    }//end if

                                    Logger.v(Tag, "Show notification to SOS mode for android < O", false);
                                }//end else
                            }//end else
                        }//end if
                    });//end runnable
                });//end thread
            }//end if
        }//end if

        // In offline mode nothing is queued for sending. Only the location history is saved, and
        // the events and custom parameter tables are cleared.
        if (!Commons.is_offline_mode(this, settings)) {
            DataProtocol data = new DataProtocol(this, locationData);

            // When a secondary server is enabled, one extra packet is built in the protocol chosen
            // by its code and cached under cache slot 2: 0 Wialon, 1 MT60, 3 GL200, 2 TK102.
            if(serverMonitoring.isSecondaryServerEnable()) {
                if(serverMonitoring.getSecondaryProtocol() == 0) {
                    String packet = new Wialon(getApplicationContext(),
                            serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY),
                            Integer.parseInt(serverMonitoring.getSecondaryPort())).createDataPacket(locationData, "", "", "", "", customParams);
                    ProtocolCache.insertCaheItem(2, "wialon", packet);
                }//end if

                if(serverMonitoring.getSecondaryProtocol() == 1) {
                    String packet = new Mt60(getApplicationContext(),
                            serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY),
                            Integer.parseInt(serverMonitoring.getSecondaryPort())).createDataPacket(serverMonitoring.getSecondaryImei(),
                            serverMonitoring.getSecondaryImei(), "S", locationData, comment);
                    ProtocolCache.insertCaheItem(2, "mt_60", packet);
                }//end if

                if(serverMonitoring.getSecondaryProtocol() == 3) {
                    String packet = new Gl200(getApplicationContext(),
                            serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY),
                            Integer.parseInt(serverMonitoring.getSecondaryPort())).createDataPacket(serverMonitoring.getSecondaryImei(), locationData);
                    ProtocolCache.insertCaheItem(2, "gl_200", packet);
                }//end if

                if(serverMonitoring.getSecondaryProtocol() == 2) {
                    String packet = new Tk102(getApplicationContext(),
                            serverMonitoring.getServerName(ServerMonitoring.ServerType.SECONDARY),
                            Integer.parseInt(serverMonitoring.getSecondaryPort())).createDataPacket(serverMonitoring.getSecondaryImei(), locationData, "");
                    ProtocolCache.insertCaheItem(2, "tk_102", packet);
                }//end if
            }//end if


            // Computed before the history save and passed to the send service along with the
            // protocol strings.
            boolean send_info = Commons.check_send(this, settings);

            if (locHelper != null) {
                if (locationData != null) {
                    // History is saved with the raw Location, including relabelled ping points.
                    locHelper.saveLocationHistory(locationData.getLocation(), true);
                }//end if
            }//end if

            ArrayList<String> protocol_data = data.CreateProtocolString();

            for(String protocol : protocol_data){
                Logger.v(Tag, "Protocol string: "+protocol, false);
            }//end for

            // Hands all protocol strings to the send service.
            Commons.SendCoordToServiceSend(getApplicationContext(), settings, protocol_data, 4, false, send_info, Tag);

            Intent changeQueueIntent = new Intent();
            changeQueueIntent.setAction("com.app.rtt.changequeue");
            changeQueueIntent.setPackage(getPackageName());
            // Tells listeners that the send queue has changed.
            sendBroadcast(changeQueueIntent);
        } else {
            Logger.i(Tag, "offline mode on", true);

            // Offline mode drops pending events and custom parameters so they are not sent later.
            Events.clearEventsTable();
            CustomParams.clearParamsTable();

                if (locHelper != null) {
                    if (locationData != null) {
                        locHelper.saveLocationHistory(locationData.getLocation(), true);
                    }//end if
                }//end if
        }//end else

        if (locationData != null) {
            if (locationData.getLocation() != null) {
                // Skipped for GPS-only pings relabelled above, so "last_lat" and "last_lon" always
                // hold a real GPS-mode position.
                if (file_write_save) {
                    settings_editor.putString("last_lat", String.valueOf(locationData.getLocation().getLatitude()));
                    settings_editor.putString("last_lon", String.valueOf(locationData.getLocation().getLongitude()));

                    Logger.v(Tag, "Save last coords to pref: " + locationData.getLocation().getLatitude() + "," + locationData.getLocation().getLongitude(), true);

                    settings_editor.apply();
                }//end if
            }//end if
        }//end if

        boolean write_for_lbs = settings.getBoolean("pref_file_write_lbs", false);

        if (settings.getBoolean("pref_file_activate_write", false) && Commons.checkWritePermission(getApplicationContext())) {
            // Types "V" and "P" are written to the track file only when "pref_file_write_lbs" is
            // on.
            if ((locationData != null) && (locationData.getLocationType() != null) &&
                    (locationData.getLocationType().equalsIgnoreCase("V") ||
                            locationData.getLocationType().equalsIgnoreCase("P")) && (!write_for_lbs)) {
                Logger.i(Tag, "Write LBS data off", true);
            } else {
                Logger.i(Tag, "write to file", true);

                if (locationData != null) {

                    Logger.d(Tag, "Start write file task", false);

                    TrackTools.write_in_file(TrackTools.make_coord_string(locationData.getSatellites(), locationData.getLocation()));

                    Logger.d(Tag, "Stop write file task", false);
                }//end if
            }//end else
        }//end
        App_Application myawp = App_Application.getInstance();
        if (myawp != null) {
            // Marks the time of the last completed update, replacing the -1 set on destroy.
            myawp.setSaveTime(System.currentTimeMillis());
        }//end if
    }//end onLocationUpdate

    /**
     * Always records event 116. The rest runs only when a fix was held. In mode 1, or when the
     * mode cannot be parsed, it stores the loss time and schedules an LBS refresh in 120 seconds.
     */
    @Override
    public void onFixLost() {
        Events.makeEvent(this, 4, 116, "0");

        if (has_gps_fix) {//если фикс был получен
            has_gps_fix = false;//сбрасываем флаг получения фикса
            Logger.e(Tag, "Fix Lost (expired)", true);

            Commons.UpdateActivity(this, 1);
            Commons.initLocale(this);

            if(locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
                update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_lost).toString());
            }else{
                update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.gps_off_send_ping_message).toString());
            }

            try {
                int sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));

                if ((sbor_type != 1)) {
                    return;
                }//end if
            } catch (NumberFormatException e) {
                Logger.v(Tag, "Error of get sbor type value. Set default = 1", true);
            }//end catch

            settings_editor.putLong("fix_lost_timestamp", System.currentTimeMillis());
            // commit writes synchronously, before the LBS alarm is scheduled.
            settings_editor.commit();

            manageLbsAlarm(STATE_REPEAT);
        }//end if
    }//end onFixLost

    /**
     * Always records event 117. On a new fix it marks the green state. In mode 1, or when the mode
     * cannot be parsed, it cancels the LBS refresh and stops LBS, since GPS now supplies
     * positions.
     */
    @Override
    public void onFixAcuired() {
        Events.makeEvent(this, 4, 117, "0");

        if (!has_gps_fix) {//если фикс не был ранее получен

            Logger.e(Tag, "Fix Acquired", true);
            has_gps_fix = true;

            Commons.UpdateActivity(this, 0);
            Commons.initLocale(this);
            update_notification(R.drawable.gps_indicator_green, R.drawable.gps_indicator_large_green, getText(R.string.notification_gps_read).toString());

            try {
                int sbor_type = Integer.parseInt(settings.getString("custom_sbor_type", String.valueOf(1)));

                if ((sbor_type != 1)) {
                    return;
                }//end if
            } catch (NumberFormatException e) {
                Logger.v(Tag, "Error of get sbor type value. Set default = 1", true);
            }//end catch

            manageLbsAlarm(STATE_STOP);
            locHelper.stopLBS();
        }//end if
    }//end onFixAcquired

    /**
     * Records event 114 and shows the stopped state. has_gps_fix is cleared, so a later fix counts
     * as newly acquired.
     */
    @Override
    public void onGPSOutOfService() {
        Logger.e(Tag, "Event Stopped", true);
        Events.makeEvent(this, 4, 114, "0");

        Commons.initLocale(this);
        update_notification(R.drawable.gps_indicator_red, R.drawable.gps_indicator_large_red, getText(R.string.notification_gps_off).toString());

        has_gps_fix = false;//сбрасываем флаг получения фикса
        state_stopped = true;

        Commons.UpdateActivity(this, 2);
    }//end onGPSOutOfService

    /**
     * Records event 115. GPS is back but has no fix yet, so the yellow or blue waiting state is
     * shown and both flags are cleared.
     */
    @Override
    public void onGPSInService() {
        Events.makeEvent(this, 4, 115, "0");

        Commons.initLocale(this);

        if(locHelper.isGPSAvailable() && locHelper.isLocationPermission()) {
            update_notification(R.drawable.gps_indicator_yellow, R.drawable.gps_indicator_large_yellow, getText(R.string.notification_gps_lost).toString());
        }else{
            update_notification(R.drawable.gps_indicator_blue, R.drawable.gps_indicator_large_blue, getText(R.string.gps_off_send_ping_message).toString());
        }

        Commons.UpdateActivity(this, 1);

        has_gps_fix = false;
        state_stopped = false;
    }//end onGPSInService

    /**
     * Event 106 requests an SOS channel send with the next position. Event 101 stores the
     * "stopevent" flag. Every event id triggers a location read.
     */
    @Override
    public void eventNotification(int id) {
        if (id == 106) {
            result_chanel = 1;
            isSOS = true;
        }//end if

        if(id == 101){
            settings_editor.putBoolean("stopevent", true).apply();
        }//end if

        locHelper.getLocation();
    }

    /**
     * Notifications from Events need no action in this service.
     */
    @Override
    public void onNotication(int notify_id) {
    }//end onNotication

    @Override
    public void paramNotification() {
        // Each custom parameter change triggers a fresh reading so the new values go out with a
        // position.
        locHelper.getLocation();
    }

    /**
     * Reads the system LOCATION_MODE setting and reports true for any mode other than off. It
     * returns false if the setting cannot be found.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }//end catch
    }
}//end full time gps
