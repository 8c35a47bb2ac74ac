/*
 * Runs a background service that keeps a timer going and uses it to watch the tracking services.
 * onCreate takes a partial wake lock and, on API O and later, moves the service to the foreground.
 * It also registers a receiver whose "senddata" broadcasts store the time of the last finished
 * send in lastSendedTime. The first start command schedules a repeating task: while
 * Service_AllTimeGps runs, the task broadcasts a timer tick and restarts Service_Send once no send
 * has been reported for more than three send periods; otherwise it restarts the full-time tracker.
 * lastSendedTime is shared by the receiver and the timer thread, and onDestroy and onTaskRemoved
 * start the service again when the stored start type is 4.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

    /**
     * Taken from the runtime class name and passed to every Logger call.
     */
    private final String Tag = this.getClass().getName();
    /**
     * Created in onCreate and cancelled in onDestroy; its background thread runs the task
     * scheduled in onStartCommand.
     */
    private Timer timer;
    private PowerManager.WakeLock wakelock;
    private final static int FOREGROUND_ID = 5555;
    /**
     * Repeat interval of the timer task, in milliseconds, set once in onStartCommand.
     */
    private int sborPeriod;
    /**
     * Expected interval between sends, in milliseconds; it equals sborPeriod unless the custom
     * send time overrides it, and the hold check uses three times this value.
     */
    private int sendPeriod;
    /**
     * -1 means no send has been reported yet or a restart has just been triggered; the receiver
     * overwrites it with each reported time.
     */
    private long lastSendedTime = -1;
    private SharedPreferences preferences;

    public TimerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Logger.v(Tag, "Create", false);
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        String LOCK_TAG = "com.app.realtimetracker:LOCK";
        // On Huawei devices at API level M the wake lock is given the tag "LocationManagerService"
        // instead.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M) && Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            LOCK_TAG = "LocationManagerService";
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);
        // Without reference counting, the single release() in onDestroy frees the lock no matter
        // how often acquire ran.
        wakelock.setReferenceCounted(false);
        // No timeout is given, so the CPU stays awake until onDestroy releases the lock.
        wakelock.acquire();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotifications();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.app.realtimetracker.senddata");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app; onDestroy
        // unregisters the receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void showNotifications() {
        String CHANNEL_ID = getString(R.string.notification_send_service_channel_id);
        String CHANNEL_NAME = getString(R.string.notification_send_service_channel);
        String CHANNEL_DESCRIPTION = getString(R.string.notification_send_service_channel_desc);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the ongoing notification quiet; creating a channel whose id
            // already exists only updates its name and description, so repeated calls are
            // harmless.
            mChannel = new NotificationChannel(
                    CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(CHANNEL_DESCRIPTION);
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(mChannel);
            String CHANNEL_SETTING = android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS;
            Intent intent = new Intent(CHANNEL_SETTING)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, getPackageName());
            int flag;
            // From API S every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is set
            // there and 0 is used on older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                flag = 0;
            } else {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent setting = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    flag);
            Notification.Builder builder =
                    new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                            .setCategory(Notification.CATEGORY_SERVICE)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.bckg_timer))
                            .setContentText(getString(R.string.notification_go_settings))
                            .setAutoCancel(false)
                            .setWhen(System.currentTimeMillis())
                            .setContentIntent(setting)
                            .setOngoing(true);
            builder.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)));
            Notification notification = builder.build();
            // Puts the service in the foreground with the ongoing notification;
            // stopForeground(true) in onDestroy removes it.
            startForeground(FOREGROUND_ID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Only the start request with id 1 schedules the task, so further start requests to this
        // instance do not stack extra tasks on the same Timer.
        if ((startId == 1) && (timer != null)) {
            // The returned value is multiplied by 1000 to get milliseconds; for example, 10 gives
            // 10000 ms for both periods.
            sendPeriod = sborPeriod = Commons.GetSendTime(getApplicationContext(), preferences, "10") * 1000;
            // The custom setting changes only sendPeriod. A non-numeric string throws
            // NumberFormatException, which is caught, so sendPeriod keeps the shared value.
            if (preferences.getBoolean("custom_send_all", false)) {
                try {
                    sendPeriod = Integer.valueOf(preferences.getString("custom_send_time_all", "10")) * 1000;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Logger.v(Tag, "Send sborPeriod = " + sborPeriod + " sendPeriod = " + sendPeriod, false);
            // The task runs first with no delay and then repeats at fixed delay; Timer.schedule
            // rejects a period of zero or less, so sborPeriod must be at least one second here.
            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Context context = getApplicationContext();
                                    if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_AllTimeGps")) {
                                        sendBroadcast(new Intent("com.app.realtimetracker.timer"));
                                        // restart send service if it's hold
                                        if ((lastSendedTime != -1) && (lastSendedTime != 0)) {
                                            long currentTime = System.currentTimeMillis();
                                            // Example: with sendPeriod 30000 the limit is 90000
                                            // ms, so a tick 95000 ms after the last reported send
                                            // restarts Service_Send.
                                            if (currentTime - lastSendedTime > (sendPeriod * 3)) {
                                                Logger.v(Tag, "Send Service is hold. Restart service...", true);
                                                // Reset before restarting, so later ticks do not
                                                // restart again until the receiver reports a new
                                                // send time.
                                                lastSendedTime = -1;
                                                if (context != null) {
                                                    if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send")) {
                                                        // On O and later the running Service_Send is asked
                                                        // to stop by sending it the "stop_service" action
                                                        // through startService; earlier versions stop it
                                                        // directly.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                            Intent iAlarm = new Intent(context, Service_Send.class);
                                                            iAlarm.setAction("stop_service");
                                                            context.startService(iAlarm);
                                                        } else {
                                                            context.stopService(new Intent(context, Service_Send.class));
                                                        }
                                                    }
                                                    // Builds an explicit intent for Service_Send
                                                    // carrying the "stopself" and "tracker_type" extras.
                                                    ComponentName cn = new ComponentName(context.getPackageName(), Service_Send.class.getName());
                                                    Intent intent = new Intent();
                                                    intent.putExtra("stopself", true);
                                                    intent.putExtra("tracker_type", 4);
                                                    intent.setComponent(cn);
                                                    // When "pref_job" is off the intent goes straight to
                                                    // CustomTools.start_service; otherwise the start
                                                    // goes through StartJobService.
                                                    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_job", false))
                                                        CustomTools.start_service(context, intent, 3);
                                                    else
                                                        CustomTools.start_service(context, "Service_Send", null, StartJobService.class, 3);
                                                }
                                            }
                                        }
                                    } else {
                                        // Reached on every tick while Service_AllTimeGps is not
                                        // running.
                                        restartFullTimeService(context);
                                    }
                                }
                            }
                    , 0, sborPeriod);
        }
        return START_STICKY;
    }

    private void restartFullTimeService(Context context) {
        Logger.i(Tag, "FullTimeGPS service is hold. Restart service...", true);
        // Stops the tracker first and then has Commons.startPostDelayd start it again.
        Commons.StopTracker(context, true, Tag, "0");
        Commons.startPostDelayd(context, Tag, 0, "6");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.v(Tag, "Destroy Time Service", true);
        if (timer != null) {
            // Prevents any further runs of the task; a run already in progress is allowed to
            // finish.
            timer.cancel();
        }
        // unregisterReceiver throws if the receiver is not registered; the exception is caught so
        // that teardown still goes on to release the wake lock.
        try {
            this.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.v(Tag, "Unregister receiver false", false);
        }
        wakelock.release();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        // Runs last, after the timer, receiver, wake lock and foreground state have been torn
        // down.
        restartService();
    }

    private void restartService() {
        // Only start type 4 makes the service start itself again; any other value, including the
        // default 0, lets it stay stopped.
        if (preferences.getInt("Service_start_type", 0) == 4) {
            Intent intent_service = new Intent(this, TimerService.class);
            CustomTools.start_service(this.getApplicationContext(), intent_service, 1);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task triggers the same conditional restart as onDestroy.
        restartService();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.app.realtimetracker.senddata")) {
                // A missing "time" extra stores 0, which the timer task treats as having no
                // timestamp.
                lastSendedTime = intent.getLongExtra("time", 0);
                Logger.v(Tag, "Last received data was finished. Time " + lastSendedTime, true);
            }
        }
    };
}
