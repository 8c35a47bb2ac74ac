package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.settings.config.GeneralSettings;
import com.lib.logger.Logger;

/**
 * BOOT_COMPLETED: starts the tracker in the stored mode as the setting "Start after reboot"
 * (pref_autostart_new) says: 0 never, 1 when it was running before the reboot (Service_start_type
 * 2 or 4), 2 always. The start event carries parameter 7 ("start after reboot"). When nothing starts, the
 * tracker is stored as off.
 */
public class Receiver_Boot extends BroadcastReceiver {
    private final static String Tag = "RTT_Receiver_Boot";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        int autostart = new GeneralSettings(context).getStartAfterReboot();
        int type = p.getInt("Service_start_type", Commons.START_TYPE_OFF);
        // Only economy and continuous modes count as running before the reboot. Any other stored
        // type counts as stopped.
        boolean wasRunning = type == Commons.START_TYPE_ECONOM || type == Commons.START_TYPE_CONTINUOUS;
        Logger.i(Tag, "Boot completed. Start after reboot " + autostart + ", start type " + type, true);
        // Any setting value other than 1 or 2 acts as "never".
        if (autostart == 2 || (autostart == 1 && wasRunning)) {
            StartSettings settings = new StartSettings(context, Tag);
            settings.setEventParam("7");
            Commons.startTracker(p, settings);
        } else {
            // commit writes synchronously, so the off state is stored before onReceive returns and
            // the process may end.
            p.edit().putInt("Service_start_type", Commons.START_TYPE_OFF).commit();
        }
    }
}
