package com.app.rtt.settings.extrimchannels;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Retries the channel messages that could not be sent (pref channel_queue) once the network is
 * back (work "channelQueue", network-constrained, set by ChannelViewModel.setQueueWorker).
 */
public class ChannelQueueWorker extends Worker {
    private static final String Tag = "RTT_ChannelQueueWorker";

    public ChannelQueueWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // retry lets WorkManager run the work again later. success ends it only once the queue is
        // empty.
        return sendQueue(getApplicationContext(), Tag) ? Result.success() : Result.retry();
    }

    /**
     * Sends every queued message to its channel; the ones not accepted (server result 1000) stay
     * in the queue. Returns true when the queue is empty afterwards.
     */
    public static boolean sendQueue(Context context, String tag) {
        ArrayList<ChannelViewModel.QueueItem> queue = ChannelViewModel.getChannelQueue(context);
        ArrayList<ChannelViewModel.QueueItem> failed = new ArrayList<>();
        String imei = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_imei", "");
        Logger.v(tag, "Send channel queue, size " + queue.size(), true);

        for (ChannelViewModel.QueueItem item : queue) {
            // An item without a type is not added to failed, so it is dropped from the stored
            // queue.
            if (item == null || item.getType() == null) continue;
            // Network is checked per item. Once it is lost, the remaining items are kept without a
            // send attempt.
            if (!CustomTools.haveNetworkConnection(context, tag)) {
                failed.add(item);
                continue;
            }
            String subject = null;
            if (item.getType() == Channel.ChannelType.MAIL) {
                // SOS messages start with "SOS" (SmsHelper.createMessage prefix)
                subject = context.getString(item.getMessage().startsWith("SOS") ? R.string.mail_subject : R.string.mail_no_sos_subject, imei);
            }
            String answer = ChannelViewModel.sendMessage(context, item.getType().getName(), item.getMessage(), subject);
            // A null, empty or unparsable reply leaves result at 0, so the item stays queued.
            int result = 0;
            try {
                if (answer != null && !answer.isEmpty())
                    result = new JSONArray(answer).getJSONObject(0).getInt("result");
            } catch (JSONException e) {
                Logger.e(tag, "Channel answer error: " + answer, false);
            }
            if (result != 1000) failed.add(item);
        }

        // Only the items that failed are written back; everything sent is removed.
        if (failed.isEmpty()) {
            ChannelViewModel.clearQueue(context);
        } else {
            ChannelViewModel.saveChannelQueue(context, failed);
        }
        Logger.v(tag, "Channel queue sent, left " + failed.size(), true);
        return failed.isEmpty();
    }
}
