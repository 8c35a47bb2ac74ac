package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.app.rtt.checkstate.Receiver_CheckState;
import com.lib.logger.Logger;

/**
 * Job twin of the Receiver_CheckState alarm: the "are you OK" wait time is over.
 */
public class JobCheckState extends JobService {
    private static final String Tag = "RTT_JobCheckState";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i(Tag, "Check state wait time is over", true);
        sendBroadcast(new Intent(this, Receiver_CheckState.class));
        // Returning false tells the scheduler the job is already done; the receiver does the
        // check, so nothing is left running here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
