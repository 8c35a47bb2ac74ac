package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

/**
 * Runs 2 s after a continuous/economy switch: ends the switch (clears switch_mode so the next one
 * may start), restarts continuous tracking if the switch left it dead, and tells the screens.
 */
public class Alarm_Switch_Checker extends BroadcastReceiver {
    private static final String Tag = "RTT_Alarm_Switch_Checker";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean eco = settings.getBoolean("econom_mode", false);
        int startType = settings.getInt("Service_start_type", 0);
        Logger.i(Tag, "Check mode switch. econom_mode = " + eco + ", start type = " + startType, true);

        // switch_mode is cleared first, before any restart below. Otherwise startFileWrite would
        // keep the old track-file prefix, and the next switch would still see one in progress.
        settings.edit().putBoolean("switch_mode", false).commit();

        // Only continuous mode (4) is restarted here. An economy switch has no long-running
        // service to check.
        if (!eco && startType == 4 && !Service_Manager.isMyServiceRunning(context, Service_AllTimeGps.class)) {
            Logger.i(Tag, "Continuous service is not running after the switch. Restart tracker", true);
            Commons.startPostDelayd(context, Tag, 0, "6");
        }

        // This is sent in every case, so the screens reread econom_mode even when nothing was
        // restarted.
        Intent update = new Intent("com.app.rtt.ecomode");
        update.setPackage(context.getPackageName());
        context.sendBroadcast(update);
    }
}
