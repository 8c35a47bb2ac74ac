/*
 * Handles a power connect or disconnect intent from Receiver_PowerConnection and applies the
 * user's stored rule for the new charger state. From Android O it first runs in the foreground
 * with a low-importance notification. It then waits two seconds, reads the charging status from
 * the sticky battery intent and picks an action from the "power_connected" or "power_disconnected"
 * preference. A rule of 1 switches between standard and economy mode through switch_mode, 2 starts
 * or stops the tracker, and any other value only records an event. onHandleIntent sets the shared
 * preferences and editor fields before the check, which reads them.
 */
package com.app.rtt.power;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Switch_Checker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Receiver_PowerConnection;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobSwitchChecker;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

public class PowerIntentService extends IntentService {
    /**
     * Both stay null until onHandleIntent assigns them, so switch_mode and checkPowerState must
     * not run before that.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private static final String Tag = "RTT_PowerIntentService";

    /**
     * IntentService handles queued intents one at a time on a single worker thread, so two power
     * events never run their checks at once.
     */
    public PowerIntentService() {
        super(PowerIntentService.class.getName());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-wrapped context becomes the base context, so later getString calls, such as
        // those for the notification text, resolve against it.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // SplitCompat.install lets this service load code and resources from installed feature
        // modules.
        SplitCompat.install(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.i(Tag, "Handle power state", true);

        // From Android O a service started from the background must call startForeground soon
        // after it starts, so the channel and notification are built before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = getString(R.string.notification_power_channel_id);
            // Creating a channel whose ID already exists changes nothing, so doing this on every
            // intent is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.notification_power_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
                    .setContentText(getString(R.string.app_check_title))
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getApplicationContext().getText(com.lib.logger.R.string.app_name))
                    .setOngoing(true)
                    .build();

            // startForeground needs a non-zero ID, and the same ID is used on every run, so each
            // run shows the same single notification.
            startForeground(4378, notification);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // The two-second wait and the check run on this worker thread, so the service stays alive
        // and the receiver's wake lock stays held until the check is done.
        SystemClock.sleep(2000);
        checkPowerState.run();

        // Releases the wake lock taken by the receiver, after the check has run.
        Receiver_PowerConnection.completeWakefulIntent(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the notification that startForeground showed.
            stopForeground(true);
        }
    }

    /**
     * Starts a standard or economy switch unless the "switch_mode" flag shows that one is already
     * pending. It then schedules a checker to run two seconds later and asks Commons.SwitchEcoMode
     * to do the switch.
     */
    private void switch_mode(Context context, boolean is_eco_mode) {
        if (!preferences.getBoolean("switch_mode", false)) {
            // Each value is committed on its own, so "econom_mode" is already stored before the
            // flag marks the switch as started. is_eco_mode is the mode being left: SwitchEcoMode
            // flips econom_mode, so "switch to standard" stores true.
            editor.putBoolean("econom_mode", is_eco_mode);
            editor.commit();

            editor.putBoolean("switch_mode", true);
            editor.commit();

            // "pref_job" defaults to false, which picks the alarm-based checker, and true picks
            // the scheduled job.
            if (!preferences.getBoolean("pref_job", false)) {
                Intent intent = new Intent(context, Alarm_Switch_Checker.class);
                CustomTools.start_alarm(context, intent, Tag, 13, 2);
            } else {
                // TimeUnit.SECONDS.toMillis(2) gives a delay of 2000 ms.
                CustomTools.start_job(context, JobSwitchChecker.class, null, TimeUnit.SECONDS.toMillis(2), Tag);
            }
            Commons.SwitchEcoMode(context, Tag, "10");
        } else {
            // A second power event that arrives while the flag is set leaves the stored mode and
            // the schedule as they are.
            Logger.i(Tag, "switch mode is already in progress", true);
        }
    }

    /**
     * run() is called directly from onHandleIntent and is not posted anywhere, so it runs on the
     * IntentService worker thread.
     */
    private final Runnable checkPowerState = new Runnable() {
        @Override
        public void run() {
            Logger.i(Tag, "check power state", true);

            // A stored value that is not a number is logged and leaves 0, and 0 ends in the "do
            // nothing" branch.
            int power_connect = 0;
            try {
                power_connect = Integer.valueOf(preferences.getString("power_connected", "0"));
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, false);
            }

            int power_disconnect = 0;
            try {
                power_disconnect = Integer.valueOf(preferences.getString("power_disconnected", "0"));
            } catch (NumberFormatException e) {
                Logger.e(Tag, "", e, false);
            }

            // 0 is treated as "tracker not running": with rule 2 it leads to StartTracker, and any
            // other value counts as already started.
            int service_type = preferences.getInt("Service_start_type", 0);

            // Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
            // without registering anything.
            Intent batteryStatus = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // Only CHARGING and FULL count as charging, so NOT_CHARGING, DISCHARGING or a missing
            // extra (-1) take the disconnect branch.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            Logger.i(Tag, "is charging - " + charging, true);

            if (charging) {
                // Rule 1 only acts when the tracker runs; with service_type 0 it falls through to
                // the last branch.
                if (power_connect == 1 && service_type != 0) {
                    Logger.i(Tag, "Switch mode to standart", true);

                    // Connect actions log event code 102, and the matching disconnect actions log
                    // 103.
                    Events.makeEvent(PowerIntentService.this, 6, 102, "0");
                    switch_mode(PowerIntentService.this, true);
                } else if (power_connect == 2) {
                    if (service_type == 0) {
                        Logger.i(Tag, "Start tracker", true);

                        // econom_mode is committed as false before StartTracker is called.
                        editor.putBoolean("econom_mode", false);
                        editor.commit();

                        Events.makeEvent(PowerIntentService.this, 6, 102, "0");

                        StartSettings startSettings = new StartSettings(PowerIntentService.this, Tag);
                        startSettings.setEventParam("10");

                        Commons.StartTracker(startSettings);
                    } else {
                        Logger.i(Tag, "Tracker is already started. Switch mode to standart", true);
                        switch_mode(PowerIntentService.this, true);
                    }
                } else {
                    Logger.i(Tag, "Power connected state. Do nothing", true);
                    // Only service types 2 and 4 record an event here, and they pass their own
                    // type in place of 6.
                    if (service_type == 4 || service_type == 2) {
                        Events.makeEvent(PowerIntentService.this, service_type, 102, "0");
                    }
                }
            } else {
                if (power_disconnect == 1 && service_type != 0) {
                    Logger.i(Tag, "Switch mode to econom", true);

                    Events.makeEvent(PowerIntentService.this, 6, 103, "0");
                    switch_mode(PowerIntentService.this, false);
                } else if (power_disconnect == 2) {
                    Logger.i(Tag, "Stop tracker", true);

                    Events.makeEvent(PowerIntentService.this, 6, 103, "0");
                    Commons.StopTracker(PowerIntentService.this, true, Tag, "10");
                } else {
                    // Reached for rule 0, for any other unlisted value, or for rule 1 while
                    // service_type is 0.
                    Logger.i(Tag, "Power disconnected state. Do nothing", true);

                    if (service_type == 4 || service_type == 2) {
                        Events.makeEvent(PowerIntentService.this, service_type, 103, "0");
                    }
                }
            }
        }
    };
}
