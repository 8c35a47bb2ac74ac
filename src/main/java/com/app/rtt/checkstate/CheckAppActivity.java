/*
 * Runs a one-shot device self-check when the start button is pressed, showing each result on
 * screen and appending it as a line to rtt_system_state.log in the configured app folder. It first
 * reports system facts, then location provider state and a possible location fix. It then tests
 * three ways of running TestService: a direct start, an AlarmManager alarm and a JobScheduler job.
 * Each waiting stage runs one shared 60-tick Timer countdown and ends on a broadcast or location
 * callback, or on timeout, then starts the next stage. The chain ends in finishDialog, and isRedy,
 * count, mTimer and fileWriter are shared by all stages.
 */
package com.app.rtt.checkstate;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckAppActivity extends AppCompatActivity {

    private LocationManager locationManager;

    private LinearLayout gpsLayout, progressLayout, serviceLayout;

    /**
     * Set to true at the start of every run and cleared by any stage that reports disabled,
     * missing, denied or timed out; finishDialog chooses between its two summary messages from it.
     */
    private boolean isRedy = true;

    private TextView
            gpsText, lbsText,
            modelText, versionText, procText,
            buildText, coordsText, progressText,
            serviceText, alarmText, jobText,
            startText, ramText;

    /**
     * At most one stage countdown is meant to be live at a time: each stage cancels this timer on
     * success or timeout before the next stage creates a new one, and onPause cancels it.
     */
    private Timer mTimer;
    /**
     * Shared countdown for whichever stage is waiting, reset to 60 when each stage starts and
     * decremented once per one-second tick by the stage's TimerTask.
     */
    private int count = 60;

    /**
     * Created only on wearables; a non-null value is what makes the dialog's OK button send the
     * log file to the phone.
     */
    private WearViewModel viewModel;
    private SharedPreferences preferences;
    private ImageView startImage;
    private Button beginBtn;
    private Toolbar toolbar;

    /**
     * Opened at the start of each run and closed in finishDialog; writeToFile does nothing while
     * it is null.
     */
    private FileWriter fileWriter;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's chosen locale so resources loaded by this activity
        // use that language.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // Play Core call that lets this activity load code and resources from installed split
        // modules.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Wear.getCheckAppLayout());
        Commons.initLocale(this);
        Commons.initLocale(getApplicationContext());
        if(Commons.isWearable(this)) {
            viewModel = new ViewModelProvider(this).get(WearViewModel.class);
        }
        // The toolbar may be absent from the chosen layout; when it is, no action bar or back
        // arrow is set up and onResume skips setting the title.
        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(view -> finish());
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.preferences = sp;

        gpsLayout = findViewById(R.id.gps_layout);
        progressLayout = findViewById(R.id.progress_layout);
        serviceLayout = findViewById(R.id.service_layout);

        beginBtn = findViewById(R.id.begin_button);
        startImage = findViewById(R.id.image_start);
        startText = findViewById(R.id.text_start);

        modelText = findViewById(R.id.model_text);
        versionText = findViewById(R.id.version_text);
        buildText = findViewById(R.id.build_text);
        procText = findViewById(R.id.proc_text);
        gpsText = findViewById(R.id.gps_present_text);
        lbsText = findViewById(R.id.network_present_text);
        progressText = findViewById(R.id.progress_text);
        coordsText = findViewById(R.id.gps_coords_text);
        serviceText = findViewById(R.id.service_text);
        alarmText = findViewById(R.id.alarm_text);
        jobText = findViewById(R.id.job_text);
        ramText = findViewById(R.id.ram_text);

        // Starts the whole check chain; every later stage is reached through callbacks that begin
        // here.
        beginBtn.setOnClickListener(v -> {
            // Without write permission the log file cannot be written, so the run is refused with
            // a toast and nothing is reset.
            if(!Commons.checkWritePermission(this)) {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.app_check_gps_location_error1));
                return;
            }
            // Keeps the display on for the run, which can last several minutes (up to four
            // 60-second waits plus alarm and job delays); the flag is cleared by the dialog's OK
            // button or by onPause.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isRedy = true;

            // Clears every result from a previous run, since the same views are reused on each
            // button press.
            modelText.setText("");
            versionText.setText("");
            ramText.setText("");
            buildText.setText("");
            procText.setText("");
            gpsLayout.setVisibility(View.GONE);
            serviceLayout.setVisibility(View.GONE);
            gpsText.setText("");
            lbsText.setText("");
            serviceText.setText("");
            alarmText.setText("");
            jobText.setText("");
            beginBtn.setVisibility(View.INVISIBLE);

            // FileWriter is opened without the append flag, so each run replaces the previous log;
            // if opening fails, the exception is only printed and later writes go to whatever
            // writer the field still holds.
            File logFile = new File(preferences.getString("app_folder", "") + "/rtt_system_state.log");
            try {
                fileWriter = new FileWriter(logFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.app_check_progress_system));

            startImage.setVisibility(View.GONE);
            startText.setVisibility(View.GONE);

            modelText.setText(getString(R.string.app_check_model) + " " + getDeviceName());
            writeToFile(getString(R.string.app_check_model) + " " + getDeviceName());
            versionText.setText(getString(R.string.app_check_version) + " " + getAndroidVersion());
            writeToFile(getString(R.string.app_check_version) + " " + getAndroidVersion());
            buildText.setText(getString(R.string.app_check_build) + " " + getAndroidBuild());
            writeToFile(getString(R.string.app_check_build) + " " + getAndroidBuild());
            procText.setText(getString(R.string.app_check_processor) + " " + getAndroidProcessor());
            writeToFile(getString(R.string.app_check_processor) + " " + getAndroidProcessor());
            // Shows total RAM followed by storage, e.g. "3.63 GB/12.4 GB (58 GB)", where the
            // bracketed part is total storage.
            ramText.setText(getString(R.string.app_check_ram) + " " + getTotalRAM() + "/" + readableFileSize());
            writeToFile(getString(R.string.app_check_ram) + " " + getTotalRAM() + "/" + readableFileSize());

            gpsLayout.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.app_check_progress_gps));
            setAnimation(gpsLayout);
            gpsLayout.setVisibility(View.VISIBLE);

            // Three outcomes feed isRedy: no GPS hardware, a location manager whose providers are
            // checked one by one, or any exception while querying, which is reported as both
            // providers disabled.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                try{
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    if(locationManager != null) {
                        boolean GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        if(GPSEnabled) {
                            gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_enabled));
                            writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_enabled));
                        } else {
                            gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                            writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                            isRedy = false;
                        }
                        // Both providers must be enabled for isRedy to stay true and a location
                        // fix to be attempted.
                        boolean CellularEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        if(CellularEnabled) {
                            lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_enabled));
                            writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_enabled));
                        } else {
                            lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                            writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                            isRedy = false;
                        }
                    } else {
                        gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                        writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                        lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                        writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                        isRedy = false;
                    }
                } catch (Exception e) {
                    gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                    writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_disabled));
                    lbsText.setText(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                    writeToFile(getString(R.string.app_check_lbs_text) + " " + getString(R.string.app_check_gps_disabled));
                    isRedy = false;
                }
            } else {
                gpsText.setText(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_epsent));
                writeToFile(getString(R.string.app_check_gps_text) + " " + getString(R.string.app_check_gps_epsent));
                // Without GPS hardware the network-provider line is hidden instead of reported.
                lbsText.setVisibility(View.GONE);
                isRedy = false;
            }
            // A location fix is only attempted when every provider check passed; otherwise the
            // chain skips straight to the service stage.
            if(isRedy) {
                // Only when neither fine nor coarse location is granted is the fix skipped; either
                // permission alone is enough to continue.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_error));
                    writeToFile(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_error));
                    startAlarmModules();
                    isRedy = false;
                } else {
                    progressText.setText(getString(R.string.app_check_progress_gps_coords));
                    coordsText.setText(getString(R.string.app_check_gps_location_text) + " -");
                    // The GPS countdown starts before updates are requested; whichever comes
                    // first, a fix in listener or count reaching 0 in gpsTimeTask, moves on to
                    // startAlarmModules.
                    count = 60;
                    mTimer = new Timer();
                    mTimer.schedule(new gpsTimeTask(), 0, 1000);
                    // Uses GPS when fine location is granted and the network provider otherwise;
                    // minTime 1 ms and minDistance 0 mean the first available fix is delivered
                    // without throttling.
                    locationManager.requestLocationUpdates(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 1, 0, listener);
                }
            } else {
                startAlarmModules();
            }
        });
    }

    /**
     * Appends one newline-terminated line per call; write errors are printed and otherwise ignored
     * so the check keeps running.
     */
    private void writeToFile(String text) {
        if(fileWriter != null) {
            try {
                fileWriter.append(text + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These three actions are the confirmations for the direct-service, alarm and job stages.
        IntentFilter filterLog = new IntentFilter();
        filterLog.addAction("test_rtt_service");
        filterLog.addAction("test_rtt_alarm");
        filterLog.addAction("test_rtt_job");
        // Registered in onResume and unregistered in onPause, so confirmations arriving while the
        // activity is paused are not handled; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out.
        ContextCompat.registerReceiver(this, receiver, filterLog, ContextCompat.RECEIVER_NOT_EXPORTED);
        if(toolbar != null) {
            toolbar.setTitle(getString(R.string.app_check_title));
        }
    }

    /**
     * Each confirmation stops the current countdown, marks its stage started and starts the next:
     * service leads to startAlarm, alarm to scheduleJob, job to finishDialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("test_rtt_service")) {
                if(mTimer != null) { mTimer.cancel(); }
                serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_started));
                writeToFile(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_started));
                startAlarm();
            }
            if(intent.getAction().equals("test_rtt_alarm")) {
                if(mTimer != null) { mTimer.cancel(); }
                alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_started));
                writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_started));
                scheduleJob();
            }
            if(intent.getAction().equals("test_rtt_job")) {
                if (mTimer != null) { mTimer.cancel(); }
                jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_started));
                writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_started));
                finishDialog();
            }
        }
    };

    /**
     * Only onLocationChanged acts; the provider and status callbacks are empty overrides.
     */
    private final LocationListener listener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }

        @Override
        public void onLocationChanged(Location location) {
            // Cancelling first stops gpsTimeTask from also reporting a timeout and starting the
            // service stage a second time.
            if(mTimer != null) { mTimer.cancel(); }
            coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_ok));
            writeToFile(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_ok));
            // Removing updates right away makes only the first fix count, so startAlarmModules
            // runs once.
            locationManager.removeUpdates(listener);
            startAlarmModules();
        }
    };

    /**
     * First service stage: starts TestService directly with name "test_rtt_service" and waits up
     * to 60 ticks for that broadcast, after which serviceTimeTask moves on to startAlarm.
     */
    private void startAlarmModules() {
        progressText.setText(getString(R.string.app_check_progress_service));
        setAnimation(serviceLayout);
        serviceLayout.setVisibility(View.VISIBLE);
        serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_start));
        writeToFile(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_start));
        count = 60;
        mTimer = new Timer();
        mTimer.schedule(new serviceTimeTask(), 0, 1000);
        Intent intent = new Intent(this, TestService.class);
        intent.putExtra("name","test_rtt_service");
        // From Android O a background-started service must be started as a foreground service, so
        // the CustomTools helper is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CustomTools.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Second service stage: schedules TestService, this time with name "test_rtt_alarm", to be
     * started by AlarmManager about 10 seconds from now. If there is no AlarmManager or
     * PendingIntent, it records an error and goes straight to scheduleJob without a countdown.
     */
    private void startAlarm() {
        alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_start));
        writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_start));
        Intent intent = new Intent(this, TestService.class);
        intent.putExtra("name","test_rtt_alarm");
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if(manager != null){
            // The countdown starts before the alarm is set, so even when exact alarms are not
            // allowed the stage still ends by timeout and continues to scheduleJob.
            count = 60;
            mTimer = new Timer();
            mTimer.schedule(new alarmTimeTask(), 0, 1000);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            PendingIntent pendingIntent;
            // From Android S a PendingIntent must state its mutability; request code 0 with
            // FLAG_UPDATE_CURRENT reuses and updates any earlier alarm intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            if(pendingIntent != null) {
                // Trigger time is now plus 10 seconds, e.g. 12:00:00 becomes 12:00:10, well inside
                // the 60-tick wait.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND,10);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // setExactAndAllowWhileIdle fires even in Doze; when the CustomTools check
                    // fails, only the error text is shown and no alarm is set.
                    if(CustomTools.isAlarmEnabled(getApplicationContext())) {
                        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
                    }
                } else {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } else {
                        manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                }
            } else {
                alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
                isRedy = false;
                writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
                scheduleJob();
            }
        } else {
            alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
            isRedy = false;
            writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_alarm_error));
            scheduleJob();
        }
    }

    /**
     * Final service stage: schedules TestJobService to run after about 10 seconds and waits up to
     * 60 ticks for "test_rtt_job". Any exception while building or scheduling marks the stage not
     * started and goes straight to finishDialog.
     */
    private void scheduleJob() {
        jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_start));
        writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_start));
        try {
            ComponentName componentName = new ComponentName(this, TestJobService.class);
            // The job id is the current epoch milliseconds cast to int, keeping only the low 32
            // bits, so it can be negative.
            JobInfo.Builder builder = new JobInfo.Builder((int) new Date().getTime(), componentName);
            // Equal minimum latency and override deadline make the job due at 10 seconds whatever
            // its other constraints.
            builder.setMinimumLatency(TimeUnit.SECONDS.toMillis(10));
            builder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(10));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setRequiresDeviceIdle(false);
            builder.setRequiresCharging(false);
            builder.setBackoffCriteria(TimeUnit.SECONDS.toMillis(1), JobInfo.BACKOFF_POLICY_LINEAR);
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Cancels all of this app's pending jobs before scheduling the test job; jobTimeTask
            // and onPause also call cancelAll.
            scheduler.cancelAll();
            scheduler.schedule(builder.build());
            count = 60;
            mTimer = new Timer();
            mTimer.schedule(new jobTimeTask(), 0, 1000);
        } catch (Exception e) {
            jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
            isRedy = false;
            writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
            finishDialog();
        }
    }

    /**
     * Ends a run: hides progress, shows the start button again and shows a non-cancelable summary
     * chosen by isRedy. On wearables the message adds a companion note instead of the log path.
     */
    private void finishDialog() {
        progressLayout.setVisibility(View.GONE);
        beginBtn.setVisibility(View.VISIBLE);
        String message;
        if(Commons.isWearable(this)) {
            if (isRedy) {
                message = getText(R.string.app_check_message) + ".";
            } else {
                message = getText(R.string.app_check_message1) + ".";
            }
            message = message + "\n" + getString(R.string.and_send_companion);
        } else {
            if (isRedy) {
                message = getText(R.string.app_check_message) + " " + preferences.getString("app_folder", "") + "/rtt_system_state.log";
            } else {
                message = getText(R.string.app_check_message1) + " " + preferences.getString("app_folder", "") + "/rtt_system_state.log";
            }
        }
        // OK clears the keep-screen-on flag and, on wearables, asks the view model to send the log
        // file to the phone.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getText(R.string.app_check_title))
                .setMessage(message)
                .setPositiveButton(getText(R.string.ok), (dialog, which) -> {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if(viewModel != null) {
                        viewModel.sendDiagnosticLogToPhone(preferences.getString("app_folder", "") + "/rtt_system_state.log");
                    }
                    dialog.cancel();
                }).show();
        // show() does not block, so the writer is closed right after the dialog appears and the
        // log is complete before the user can press OK.
        try {
            if (fileWriter != null) {
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One tick per second on the Timer thread, moved to the UI thread because it updates views.
     * Post-decrement shows 60 on the first tick, so the timeout fires on the 60th tick, when 1 is
     * shown and count becomes 0.
     */
    private class gpsTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    if(coordsText != null) {
                        coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + count--);
                        if (count == 0){
                            coordsText.setText(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_no));
                            writeToFile(getString(R.string.app_check_gps_location_text) + " " + getString(R.string.app_check_gps_location_no));
                            if(mTimer != null) { mTimer.cancel(); }
                            // On timeout location updates are stopped so a late fix cannot start
                            // the service stage a second time.
                            if(locationManager != null) { locationManager.removeUpdates(listener); }
                            isRedy = false;
                            startAlarmModules();
                        }
                    }
                }
            });
        }
    }

    /**
     * Service-stage countdown; the text shows the remaining count in brackets, e.g. "(60)" down to
     * "(1)", and on reaching 0 it marks the stage not started and continues with startAlarm.
     */
    private class serviceTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    if(serviceText != null) {
                        serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service_start) + " (" + count-- + ")");
                        if (count == 0){
                            serviceText.setText(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service__not_started));
                            writeToFile(getString(R.string.app_check_service_single) + " " + getString(R.string.app_check_service__not_started));
                            if(mTimer != null) { mTimer.cancel(); }
                            isRedy = false;
                            startAlarm();
                        }
                    }
                }
            });
        }
    }

    /**
     * Alarm-stage countdown; on reaching 0 it marks the alarm not started and continues with
     * scheduleJob, the same as a missing AlarmManager.
     */
    private class alarmTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    if(alarmText != null) {
                        alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service_start) + " (" + count-- + ")");
                        if (count == 0){
                            alarmText.setText(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service__not_started));
                            writeToFile(getString(R.string.app_check_service_alarm) + " " + getString(R.string.app_check_service__not_started));
                            if(mTimer != null) { mTimer.cancel(); }
                            isRedy = false;
                            scheduleJob();
                        }
                    }
                }
            });
        }
    }

    /**
     * Job-stage countdown; on reaching 0 it cancels the pending test job, marks it not started and
     * ends the run with finishDialog.
     */
    private class jobTimeTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    if(jobText != null) {
                        jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service_start) + " (" + count-- + ")");
                        if (count == 0){
                            jobText.setText(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
                            writeToFile(getString(R.string.app_check_service_job) + " " + getString(R.string.app_check_service__not_started));
                            if(mTimer != null) { mTimer.cancel(); }
                            ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancelAll();
                            isRedy = false;
                            finishDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fades the view from transparent to opaque over one second with a decelerating curve; the
     * animation is attached to the view rather than started directly.
     */
    private void setAnimation(View viewToAnimate) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1000);
        viewToAnimate.setAnimation(anim);
    }

    /**
     * Builds "Manufacturer Model Brand", leaving out the manufacturer when the model already
     * starts with it ignoring case, e.g. manufacturer "maker" with model "Maker X1" gives "Maker
     * X1 " followed by the brand.
     */
    public String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                return capitalize(model) + " " + Build.BRAND;
            } else {
                return capitalize(manufacturer) + " " + model + " " + Build.BRAND;
            }
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }
    /**
     * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
     * an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getAndroidVersion() {
        try {
            // The regex keeps only a leading "major.minor", e.g. "8.1.0" becomes 8.1 and gives
            // "v8.1, API Level: 27"; a release without a dot such as "11" is left whole and parsed
            // to 11.0.
            double release = Double.parseDouble(Build.VERSION.RELEASE.replaceAll("(\\d+[.]\\d+)(.*)", "$1"));
            return "v" + release + ", API Level: " + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }

    /**
     * Build.DISPLAY is the build display string; the catch only returns the not-defined text on a
     * runtime failure.
     */
    public String getAndroidBuild() {
        try {
            return Build.DISPLAY;
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }

    public String getAndroidProcessor() {
        try {
            return Build.HARDWARE;
        } catch (Exception e) {
            return getString(R.string.app_check_not_defined);
        }
    }

    /**
     * Leaving the screen stops the check: the countdown and location updates end, all of this
     * app's jobs are cancelled and the receiver is removed, so later confirmations are not
     * handled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mTimer != null) {
            mTimer.cancel();
        }
        if(locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancelAll();
        // Removal is wrapped because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports available external storage, with total storage in brackets, both scaled to a
     * 1024-based unit chosen from the available size.
     */
    public String readableFileSize() {
       try {
           StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
           // Available bytes are block size times available blocks; a non-positive result is
           // treated as 0.
           long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
           long totalBytes = stat.getTotalBytes();
           long size = bytesAvailable <= 0 ? 0 : bytesAvailable;
           final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
           // Unit index is floor(log1024(size)), e.g. 5,368,709,120 bytes gives 3.23, so 3 and
           // "GB", shown as "5 GB"; a size of 0 makes log10 return negative infinity and the
           // lookup fails into the catch.
           int digitGroups = (int) (Math.log10((double)size)/Math.log10(1024));
           // total size is shown in the same unit as the available size
           return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups] + " (" + new DecimalFormat("#,##0.#").format(totalBytes/Math.pow(1024, digitGroups)) + " " + units[digitGroups] + ")";
       } catch (Exception e) {
           return getString(R.string.app_check_not_defined);
       }
    }

    /**
     * Reads total RAM and formats it with at most two decimals in the largest unit whose value
     * exceeds 1; only IOException is caught here.
     */
    public String getTotalRAM() {
        DecimalFormat precision = new DecimalFormat("#.##");
        try {
            // Only the first line of /proc/meminfo is read, which on Linux is the MemTotal entry
            // in kB.
            final RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            final String load = reader.readLine();
            final Pattern p = Pattern.compile("(\\d+)");
            final Matcher m = p.matcher(load);
            String value = "";
            // The loop keeps the last run of digits on the line, e.g. "MemTotal: 3809228 kB"
            // yields "3809228".
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            double totRam = Double.parseDouble(value);
            double mb = totRam / 1024.0;
            double gb = totRam / 1048576.0;
            double tb = totRam / 1.073741824E9;
            // Divisors are powers of 1024 from kB, e.g. 3809228 kB is 3.63 GB because it exceeds
            // 1048576 but is far below 1.073741824E9.
            if (tb > 1) {
                return precision.format(tb).concat(" TB");
            } else if (gb > 1) {
                return precision.format(gb).concat(" GB");
            } else if (mb > 1) {
                return precision.format(mb).concat(" MB");
            } else {
                return precision.format(totRam).concat(" KB");
            }
        } catch (final IOException e) {
            e.printStackTrace();
            return getString(R.string.app_check_not_defined);
        }
    }
}
