package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

import com.lib.logger.Logger;

/**
 * Job twin of Alarm_Intent_Sender: sends the in-package broadcast named by the extra
 * "intent_command".
 */
public class JobIntentSender extends JobService {
    private static final String Tag = "RTT_JobIntentSender";

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String command = extras != null ? extras.getString("intent_command") : null;
        Logger.i(Tag, "Send intent " + command, false);
        // A missing or empty command sends nothing, but the job still counts as finished.
        // setPackage limits delivery to receivers in this app.
        if (command != null && !command.isEmpty()) {
            Intent intent = new Intent(command);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
