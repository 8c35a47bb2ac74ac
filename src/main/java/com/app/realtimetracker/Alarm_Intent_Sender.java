package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

/**
 * Delayed broadcast: when the alarm fires, sends the in-package broadcast named by the
 * "intent_command" extra.
 */
public class Alarm_Intent_Sender extends BroadcastReceiver {
    private static final String Tag = "RTT_Alarm_Intent_Sender";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("intent_command");
        Logger.i(Tag, "Send intent " + command, false);
        // A missing or empty extra sends nothing. setPackage limits delivery to this app's own
        // receivers.
        if (command != null && !command.isEmpty()) {
            Intent send = new Intent(command);
            send.setPackage(context.getPackageName());
            context.sendBroadcast(send);
        }
    }
}
