package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/**
 * Update-check alarm (armed by Service_CheckUpdate): runs the update check again.
 */
public class Alarm_CheckUpdate extends BroadcastReceiver {
    private static final String Tag = "RTT_Alarm_CheckUpdate";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(Tag, "Update check alarm", true);
        // This only launches the check service. Scheduling the next alarm is left to
        // Service_CheckUpdate.
        CustomTools.startForegroundService(context, new Intent(context, Service_CheckUpdate.class));
    }
}
