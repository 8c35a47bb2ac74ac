package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.app.realtimetracker.Alarm_Switch_Checker;
import com.lib.logger.Logger;

/**
 * Job twin of Alarm_Switch_Checker (2 s after a continuous/economy switch): hands over to the
 * receiver, which holds the check.
 */
public class JobSwitchChecker extends JobService {
    private static final String Tag = "RTT_JobSwitchChecker";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i(Tag, "Check mode switch", true);
        // The explicit intent reaches the same receiver the alarm path uses, and returning false
        // ends the job at once.
        sendBroadcast(new Intent(this, Alarm_Switch_Checker.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
