package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

/**
 * Watchdog of continuous mode: restarts the tracker when Service_AllTimeGps died, and re-arms
 * itself while continuous mode is on.
 */
public class Alarm_AllTimeGpsChecker extends BroadcastReceiver {
    private static final String Tag = "RTT_AllTimeGpsChecker";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Value 4 is START_TYPE_CONTINUOUS. Any other start type returns without re-arming, so
        // this is the only place the watchdog chain ends.
        if (settings.getInt("Service_start_type", 0) != 4) {
            Logger.v(Tag, "Continuous mode is off. Checker stopped", false);
            return;
        }

        if (!Service_Manager.isMyServiceRunning(context, Service_AllTimeGps.class)) {
            Logger.i(Tag, "FullTimeGPS service is not running. Restart service...", true);
            // The full stop resets the start type to 0 before the restart. The start that follows
            // writes type 4 again and re-arms this alarm through startContinuousMode.
            Commons.StopTracker(context, true, Tag, "0");
            Commons.startPostDelayd(context, Tag, 0, "6");
        } else {
            Logger.v(Tag, "FullTimeGPS service is running", false);
            // Re-arming happens only while the service is alive; the restart branch above relies
            // on the start to do it.
            Commons.StartStopAlarm(context, settings, false);
        }
    }
}
