package com.app.rtt.checkstate;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.lib.logger.Logger;

/**
 * Self-diagnostics job of CheckAppActivity: confirms that JobScheduler runs the app's jobs.
 */
public class TestJobService extends JobService {
    private static final String Tag = "RTT_TestJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i(Tag, "Test job started", true);
        Intent intent = new Intent("test_rtt_job");
        // Limits the answer to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // All work is done in this call, so false ends the job at once and jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // No reschedule when the system stops the job; the check needs only one run.
        return false;
    }
}
