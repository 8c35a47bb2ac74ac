package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;

import com.lib.logger.Logger;

/**
 * Job twin of a delayed broadcast alarm: sends the in-package broadcast whose action is in the
 * extra "intent" (the job tag is that action, so stop_job cancels it).
 */
public class JobSendBroadcast extends JobService {
    private static final String Tag = "RTT_JobSendBroadcast";

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String action = extras != null ? extras.getString("intent") : null;
        Logger.i(Tag, "Send broadcast " + action, false);
        // This is the same flow as JobIntentSender, but it reads the extra "intent". A missing or
        // empty action sends nothing, and setPackage keeps delivery inside this app.
        if (action != null && !action.isEmpty()) {
            Intent intent = new Intent(action);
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
