package com.app.rtt.checkstate;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.events.Events;
import com.lib.logger.Logger;

/**
 * Fires when the "are you OK" wait time of a check-state round is over. "I am OK" cancels it
 * (FragmentCheckState), so a round still open here was not confirmed: the round is closed and the
 * alarm event 121 goes to the server (with a one-time fix when the tracker is not running).
 */
public class Receiver_CheckState extends BroadcastReceiver {
    private static final String Tag = "RTT_Receiver_CheckState";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as -1, so a missing, zero or negative timestamp all count as a
        // confirmed round.
        if (settings.getLong("check_state_timestamp", -1) > 0) {
            Logger.i(Tag, "Check state is not confirmed. Send alarm event", true);
            // commit writes synchronously, so the round is closed before the event. A second
            // delivery then finds no timestamp and logs instead of sending another alarm.
            settings.edit().remove("check_state_timestamp").commit();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService may return null; the alarm event is still sent then.
            if (nm != null) nm.cancel(100006);
            // The start type stored for the tracker is passed on, 0 when it was never set.
            Events.makeEvent(context, settings.getInt("Service_start_type", 0), 121, "0");
        } else {
            Logger.i(Tag, "Check state already confirmed", true);
        }
    }
}
