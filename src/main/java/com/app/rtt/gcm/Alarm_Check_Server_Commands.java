/*
 * Broadcast receiver run by the server-command alarm, which polls for remote commands and then
 * schedules its own next run. With tarif_type 2 it returns at once and schedules nothing. On a
 * non-companion device with a network connection and a stored login and password, it clears the
 * failure flag and starts GCMIntentService with message "cmd". Without a network connection it
 * sets the failure flag instead. On a companion it hands the check to checkRemoteServerOnWear. It
 * then reschedules itself using the interval from preferences.
 */
package com.app.rtt.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Alarm_Check_Server_Commands extends BroadcastReceiver {

    private static final String Tag = "RTT_" + Alarm_Check_Server_Commands.class.getSimpleName();
    private SharedPreferences settings;

    @Override
    public void onReceive(Context context, Intent intent) {

        settings = PreferenceManager.getDefaultSharedPreferences(context);

        final int tarif_type = settings.getInt("tarif_type", 0);

        // Returning here also skips the rescheduling at the end, so the alarm chain stops for this
        // tariff.
        if (tarif_type == 2) return;

        if (!Commons.isCompanion(context)) {

            if (CustomTools.haveNetworkConnection(context, Tag)) {

                if (!settings.getString("pref_lgt_login", "").equals("")
                        && !settings.getString("pref_lgt_passwd", "").equals("")) {

                    settings.edit().putBoolean("pref_server_control_failed", false).commit();

                    Intent gcmIntent = new Intent(context, GCMIntentService.class);
                    gcmIntent.putExtra("message", "cmd");
                    gcmIntent.putExtra("show_result", false);

                    // From Android O on, a background app must start the service as a foreground
                    // service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CustomTools.startForegroundService(context, gcmIntent);
                    } else {
                        context.startService(gcmIntent);
                    }
                }

            } else {
                Logger.i(Tag, "not internet.", true);
                settings.edit().putBoolean("pref_server_control_failed", true).commit();
            }

        } else {
            Commons.checkRemoteServerOnWear(context, Tag, false);
        }

        // Falls back to 86400 when the stored text is not an integer, for example "" or "abc".
        int check_time = 86400;
        try {
            check_time = Integer.valueOf(settings.getString("pref_server_updates", "86400"));
        } catch (NumberFormatException e) {
        }

        Logger.i(Tag, "next check - " + check_time, true);

        // Rescheduling needs stored credentials on every device type, companion included.
        if (!settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
            if (CustomTools.isAlarmEnabled(context))
                Commons.startRemoteServerControlAlarm(context, (int) check_time, Tag, 0);
        }
    }
}
