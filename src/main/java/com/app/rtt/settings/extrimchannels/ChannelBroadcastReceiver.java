package com.app.rtt.settings.extrimchannels;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

/**
 * "Delete" action / dismissal of the "SOS not sent" notification (99999): drops the queued channel
 * messages and their retry work.
 */
public class ChannelBroadcastReceiver extends BroadcastReceiver {
    private static final String Tag = "RTT_ChannelReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.app.rtt.clear_queue".equals(intent.getAction())) {
            Logger.i(Tag, "Clear channel queue", true);
            // The retry work is cancelled before the queue is cleared, so no later run resends the
            // messages being dropped or writes failed ones back.
            ChannelViewModel.cancelQueueWorker(context);
            ChannelViewModel.clearQueue(context);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With the queue empty, the "SOS not sent" notification has nothing left to report.
            if (nm != null) nm.cancel(99999);
        }
    }
}
