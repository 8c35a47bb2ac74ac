package com.app.rtt.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.app.realtimetracker.Service_CheckUpdate;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/**
 * Job twin of Alarm_CheckUpdate: runs the update check (Service_CheckUpdate re-arms the next one).
 */
public class JobCheckUpdater extends JobService {
    private static final String Tag = "RTT_JobCheckUpdater";

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i(Tag, "Update check job", true);
        // A foreground service is used because the check outlives this job, and returning false
        // below tells the scheduler the job itself is already finished.
        CustomTools.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), Service_CheckUpdate.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
