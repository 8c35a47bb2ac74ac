package com.app.realtimetracker;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.lgtlogin.AddDeviceActivity;
import com.app.rtt.checkstate.Activity_CheckState;
import com.app.rtt.checkstate.Receiver_CheckState;
import com.app.rtt.events.Events;
import com.app.rtt.gcm.Alarm_Check_Server_Commands;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.jobs.JobCheckState;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.settings.SmsUtils;
import com.app.rtt.settings.config.A6Settings;
import com.app.rtt.settings.config.Screen;
import com.app.rtt.wear.MessageThread;
import com.app.rtt.wear.WearViewModel;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * App-wide static helpers: tracker start/stop, locale, alarms, folders, screens table, wear messages.
 */
public final class Commons {

    private static final String Tag = "RTT_Commons";

    /** Values of pref "Service_start_type". */
    public static final int START_TYPE_OFF = 0;
    public static final int START_TYPE_REQUEST = 1;
    public static final int START_TYPE_ECONOM = 2;
    public static final int START_TYPE_CONTINUOUS = 4;

    /** Broadcast with the tracker status for the main screen; int extra {@link #EXTRA_STATE}. */
    public static final String ACTION_TRACKER_STATE = "com.app.rtt.trackerstate";
    /** 0 GPS fix, 1 searching, 2 GPS off, 3 economy sleep, 4 stopped without fix, 5 cell (LBS) only. */
    public static final String EXTRA_STATE = "state";
    /** Base URL of the cell-tower locator used by GetLBSCoordinatesTask ("" = no lookup). */
    public static final String PREF_LBS_SERVICE_URL = "lbs_service_url";

    /**
     * StopTracker cancels JOB_ECONOM and JOB_ALLTIME by these ids. Keep them distinct from every
     * other job id in the app, including 5 and 6.
     */
    private static final int JOB_ALLTIME = 2;
    private static final int JOB_ONETIME = 4;
    // Job ids 5 and 6 are the platform and update checks started by the main screen.
    private static final int JOB_ECONOM = 7;
    /**
     * A PendingIntent is matched by request code plus intent. Creation and the FLAG_NO_CREATE
     * lookup in StopTracker must use the same pair, or the repeat can never be cancelled.
     */
    private static final int ECONOM_REQUEST = 3378;
    private static final int SPLIT_SEND_REQUEST = 3379;
    /**
     * This is in seconds, used with Calendar.SECOND: 300 s = 5 min between watchdog checks.
     */
    private static final int CHECKER_PERIOD = 300;
    /**
     * Seconds before the one-time fix that carries stored events after a full stop.
     */
    private static final int STOP_EVENT_DELAY = 5;
    private static final int POLICY_NOTIFICATION_ID = 23379;
    // FragmentCheckState cancels the check-state job with its own tag, so the job is scheduled under it.
    private static final String CHECK_STATE_JOB_TAG = "RTT_FragmentCheckState";
    /**
     * Keep this schema in step with screenValues and with the column list read in getScreens.
     */
    private static final String SCREENS_SCHEMA = "( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);";

    private Commons() {
    }

    // ---------------------------------------------------------------- locale

    /** Applies the language chosen in pref_language through attachBaseContext. */
    public static class ContextUtils extends com.lorvito.sheduler.ContextUtils {
        public ContextUtils(Context base) {
            super(base);
        }

        /** Same as the scheduler's one, with the app's four languages (en/ru/es/et). */
        public static ContextWrapper setLocale(Context context) {
            // Locale.setDefault also changes the process-wide default, not just the returned
            // context.
            Locale locale = new Locale(getLanguage(context));
            Locale.setDefault(locale);
            Configuration config = new Configuration(context.getResources().getConfiguration());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                config.setLocales(localeList);
            } else {
                config.locale = locale;
            }
            return new ContextUtils(context.createConfigurationContext(config));
        }
    }

    /** Language code for pref_language (1 en, 2 ru, 3 es, 4 et); anything else follows the system. */
    private static String getLanguage(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_language", "0");
        int lang = 0;
        try {
            // A non-numeric value falls back to 0, which follows the system language.
            lang = Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        switch (lang) {
            case 1:
                return "en";
            case 2:
                return "ru";
            case 3:
                return "es";
            case 4:
                return "et";
            default:
                return getSystemLanguage();
        }
    }

    private static String getSystemLanguage() {
        String language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        else
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        // Belarusian and Ukrainian systems get the Russian strings. Any language other than
        // ru/be/uk/es/et gets English.
        if (language.equals("ru") || language.equals("be") || language.equals("uk"))
            return "ru";
        if (language.equals("es") || language.equals("et"))
            return language;
        return "en";
    }

    public static void initLocale(Context ctx) {
        Locale locale = new Locale(getLanguage(ctx));
        Locale.setDefault(locale);
        Resources res = ctx.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static String getCurrentLocale(Context ctx) {
        return getLanguage(ctx);
    }

    /** Value of R.array.language_int_values for the system language (same rule as App_Application.setFirstLocale). */
    public static int getDefaultLocale(Context ctx) {
        String[] values = ctx.getResources().getStringArray(R.array.language_int_values);
        String lang = getSystemLanguage();
        // Indices follow the order en, ru, es, et in R.array.language_int_values, which must hold
        // at least four entries. Example: system "es" gives values[2].
        int index = lang.equals("ru") ? 1 : lang.equals("es") ? 2 : lang.equals("et") ? 3 : 0;
        return Integer.parseInt(values[index]);
    }

    public static void setDefaultLocale(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("pref_language", String.valueOf(getDefaultLocale(ctx))).commit();
        initLocale(ctx);
    }

    // ---------------------------------------------------------------- tracker start / stop

    public static void StartTracker(StartSettings s) {
        start(s.getContext(), s.getTag(), s.getPauseTime(), s.getEventParam(), s.getOneTimeRequest(),
                s.getResultChanel(), s.getSOS(), s.getPhone(), true);
    }

    /** Restart in the mode stored in prefs (econom_mode), used after a full stop. */
    public static void startTracker(SharedPreferences p, StartSettings s) {
        Logger.i(Tag, "Restart tracker, economy mode = " + p.getBoolean("econom_mode", false), true);
        // The one-time, SOS and phone settings of s are ignored here; this always starts a mode.
        start(s.getContext(), s.getTag(), s.getPauseTime(), s.getEventParam(), false, 0, false, "", true);
    }

    /**
     * With delaySeconds 0, the start runs at once on the caller's thread.
     */
    public static void startPostDelayd(Context ctx, String tag, int delaySeconds, String eventParam) {
        StartSettings s = new StartSettings(ctx, tag);
        s.setEventParam(eventParam);
        s.setPauseTime(delaySeconds);
        StartTracker(s);
    }

    private static void start(Context ctx, String tag, int pause, String eventParam, boolean oneTime,
                              int resultChanel, boolean sos, String phone, boolean startEvent) {
        // The application context is used because the start may run pause seconds later, after the
        // caller is gone.
        final Context context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        int type = p.getInt("Service_start_type", 0);

        if (oneTime && type == START_TYPE_CONTINUOUS && Service_Manager.isMyServiceRunning(context, Service_AllTimeGps.class)) {
            // The continuous tracker takes the request: result target first, then an immediate read.
            Logger.i(tag, "One-time request to the running continuous tracker", true);
            // The result target goes first. The read is posted 1 s later on the main looper, so
            // the running service has the target when it reads.
            Intent request = new Intent("request_notification").setPackage(context.getPackageName());
            request.putExtra("result_chanel", resultChanel);
            request.putExtra("sos_mode", sos);
            request.putExtra("result_phone", phone);
            context.sendBroadcast(request);
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    context.sendBroadcast(new Intent("read_intent").setPackage(context.getPackageName())), 1000);
            return;
        }

        // A one-time request keeps a running mode (economy) and takes type 1 only when it really starts.
        final int newType;
        final int expected;
        if (oneTime) {
            // Off (0) becomes request (1), and a running economy type stays. expected keeps the
            // old type, so the delayed check below tests that nothing changed.
            newType = (type == START_TYPE_OFF) ? START_TYPE_REQUEST : type;
            expected = type;
        } else {
            newType = p.getBoolean("econom_mode", false) ? START_TYPE_ECONOM : START_TYPE_CONTINUOUS;
            expected = newType;
            // Callers that record their own event pass "0".
            if (startEvent && !"0".equals(eventParam))
                Events.makeEvent(context, 6, 100, eventParam);
            // The type is written before the pause, so watchdogs and switches see the new mode at
            // once.
            p.edit().putInt("Service_start_type", newType).commit();
        }
        Logger.i(tag, "Start tracker. Type " + newType + ", one-time " + oneTime + ", pause " + pause + " s, event " + eventParam, true);

        Runnable run = () -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // This drops a delayed start when another start, stop or switch wrote a different type
            // during the pause. Example: StopTracker writes 0 and posts a one-time start expecting
            // 0. If a watchdog restart writes 4 within the 5 s, the one-time start is skipped.
            if (prefs.getInt("Service_start_type", 0) != expected) {
                Logger.i(tag, "Start type changed during the pause. Start skipped", true);
                return;
            }
            // This is only true for a one-time start from off (newType 1, expected 0). Type 1 is
            // stored only when the start really happens.
            if (newType != expected)
                prefs.edit().putInt("Service_start_type", newType).commit();
            if (!oneTime)
                startFileWrite(context, prefs);
            if (oneTime)
                startOneTimeService(context, resultChanel, sos, phone);
            else if (newType == START_TYPE_ECONOM)
                startEconomMode(context);
            else
                startContinuousMode(context);
        };
        // The delay lives only in this process's main looper. If the process dies during the
        // pause, the start is lost.
        if (pause > 0)
            new Handler(Looper.getMainLooper()).postDelayed(run, TimeUnit.SECONDS.toMillis(pause));
        else
            run.run();
    }

    /** Track file of a run: a new name unless a mode switch goes on (as FileSettingsFragment does). */
    private static void startFileWrite(Context ctx, SharedPreferences p) {
        // Without the write setting or write access, the run writes no file and logs nothing.
        if (!p.getBoolean("pref_file_activate_write", false) || !checkWritePermission(ctx))
            return;
        init_file(ctx);
        // While switch_mode is set, the previous prefix is kept, so the file started before the
        // switch goes on.
        if (!p.getBoolean("switch_mode", false))
            TrackTools.setFilePrefix(CustomTools.get_current_time());
        TrackTools.start_file_write();
    }

    private static void startOneTimeService(Context ctx, int resultChanel, boolean sos, String phone) {
        // pref_job selects JobScheduler over a direct service start. The bundle keys match the
        // intent extras below.
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("pref_job", false)) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("result_chanel", resultChanel);
            bundle.putBoolean("sos_mode", sos);
            bundle.putString("result_phone", phone);
            CustomTools.start_service(ctx, "Service_OneTimeGps", bundle, StartJobService.class, JOB_ONETIME);
        } else {
            Intent intent = new Intent(ctx, Service_OneTimeGps.class);
            intent.putExtra("result_chanel", resultChanel);
            intent.putExtra("sos_mode", sos);
            intent.putExtra("result_phone", phone);
            CustomTools.start_service(ctx, intent, 1);
        }
    }

    private static void startContinuousMode(Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (p.getBoolean("pref_job", false))
            CustomTools.start_service(ctx, "Service_AllTimeGps", null, StartJobService.class, JOB_ALLTIME);
        else
            CustomTools.start_service(ctx, new Intent(ctx, Service_AllTimeGps.class), 1);
        // StartStopAlarm arms the watchdog only when the stored type is 4, which start() has
        // already written.
        StartStopAlarm(ctx, p, false);
        if (p.getBoolean("custom_send_all", false)) {
            // Split sending: Service_Send sends its queue on send_by_alarm_intent every custom_send_time_all s.
            long period = TimeUnit.SECONDS.toMillis(10);
            try {
                // A non-numeric value keeps 10 s. Example: "60" gives a 60000 ms period, with the
                // first send one period from now.
                period = TimeUnit.SECONDS.toMillis(Integer.parseInt(p.getString("custom_send_time_all", "10")));
            } catch (NumberFormatException ignored) {
            }
            ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + period, period, splitSendPendingIntent(ctx, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private static PendingIntent splitSendPendingIntent(Context ctx, int flags) {
        Intent intent = new Intent("send_by_alarm_intent").setPackage(ctx.getPackageName());
        // FLAG_IMMUTABLE is always added. Both creation and the FLAG_NO_CREATE lookup pass through
        // here, so they stay identical.
        return PendingIntent.getBroadcast(ctx, SPLIT_SEND_REQUEST, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Economy: one fix now, then Service_OneTimeGps again every send_interval_econom seconds. */
    private static void startEconomMode(Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        int interval = 310;
        try {
            interval = Integer.parseInt(p.getString("send_interval_econom", "310"));
        } catch (NumberFormatException ignored) {
        }
        // The floor is 60 s. Example: "30" gives 60, and "abc" gives 310.
        interval = Math.max(interval, 60);
        // The first fix is taken at once; repeats start one interval later.
        startOneTimeService(ctx, 0, false, "");
        if (p.getBoolean("pref_job", false)) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("service_name", "Service_OneTimeGps");
            // The fixed job id makes each schedule replace an earlier economy job.
            JobInfo job = new JobInfo.Builder(JOB_ECONOM, new ComponentName(ctx, StartJobService.class))
                    .setExtras(bundle)
                    .setPeriodic(Math.max(TimeUnit.SECONDS.toMillis(interval), JobInfo.getMinPeriodMillis()))
                    .build();
            ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        } else {
            long period = TimeUnit.SECONDS.toMillis(interval);
            ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + period, period, economPendingIntent(ctx, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Logger.i(Tag, "Economy mode repeats every " + interval + " s", true);
    }

    private static PendingIntent economPendingIntent(Context ctx, int flags) {
        Intent intent = new Intent(ctx, Service_OneTimeGps.class);
        flags |= PendingIntent.FLAG_IMMUTABLE;
        // From Android O, an alarm must start this service as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return PendingIntent.getForegroundService(ctx, ECONOM_REQUEST, intent, flags);
        return PendingIntent.getService(ctx, ECONOM_REQUEST, intent, flags);
    }

    /**
     * full=false only stops the services before a restart in another mode (Service_start_type kept);
     * full=true also switches the tracker off, flushes Service_Send and delivers stop event 101.
     */
    public static void StopTracker(Context ctx, boolean full, String tag, String eventParam) {
        Context context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        int type = p.getInt("Service_start_type", 0);
        Logger.i(tag, "Stop tracker. Type " + type + ", full " + full + ", event " + eventParam, true);
        // Writing 0 first makes pending delayed mode starts (expected 2 or 4) skip themselves.
        if (full)
            p.edit().putInt("Service_start_type", START_TYPE_OFF).commit();

        // economy repeat
        PendingIntent econom = economPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (econom != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(econom);
            econom.cancel();
        }
        PendingIntent split = splitSendPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (split != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(split);
            split.cancel();
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling an id that is not scheduled has no effect.
        scheduler.cancel(JOB_ECONOM);
        scheduler.cancel(JOB_ALLTIME);
        // The watchdog is stopped even for a partial stop; a continuous restart re-arms it.
        StartStopAlarm(context, p, true);

        String pkg = context.getPackageName();
        // Services are looked up by fully qualified class name strings. Renaming a class needs
        // these strings changed too.
        if (Service_Manager.isServiceRunning(context, pkg, "com.app.realtimetracker.TimerService"))
            context.stopService(new Intent(context, TimerService.class));
        if (Service_Manager.isServiceRunning(context, pkg, "com.app.realtimetracker.Service_AllTimeGps"))
            context.stopService(new Intent(context, Service_AllTimeGps.class));
        if (Service_Manager.isServiceRunning(context, pkg, "com.app.realtimetracker.Service_OneTimeGps"))
            context.stopService(new Intent(context, Service_OneTimeGps.class));

        if (full) {
            TrackTools.stop_file_write();
            if (Service_Manager.isServiceRunning(context, pkg, "com.app.realtimetracker.Service_Send"))
                context.sendBroadcast(new Intent("send_and_quite").setPackage(pkg));
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null)
                nm.cancel(100005);
            context.sendBroadcast(new Intent("com.app.rtt.changemode").putExtra("mode", 3).setPackage(pkg));
            // type holds the value read before the reset, so stop event 101 is made only when a
            // mode (2 or 4) was running.
            if (type == START_TYPE_ECONOM || type == START_TYPE_CONTINUOUS) {
                Events.makeEvent(context, 6, 101, eventParam);
                // A one-time fix carries the stored events unless the tracker is restarted meanwhile
                // (watchdogs restart within 3 s, the start is skipped then).
                if (Events.getEventsCount() > 0) {
                    StartSettings s = new StartSettings(context, tag);
                    s.setOneTimeRequest(true);
                    s.setEventParam(eventParam);
                    s.setPauseTime(STOP_EVENT_DELAY);
                    StartTracker(s);
                }
            }
        }
    }

    /**
     * Switches a running tracker to the other mode than econom_mode names, and stores the new one
     * (PowerIntentService stores the mode to leave first, so the switch lands where it wants).
     */
    public static void SwitchEcoMode(Context ctx, String tag, String eventParam) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The pref is flipped before the stop, so start() reads the new econom_mode and picks the
        // new type.
        boolean toEco = !p.getBoolean("econom_mode", false);
        Logger.i(tag, "Switch tracker mode to " + (toEco ? "economy" : "continuous"), true);
        p.edit().putBoolean("econom_mode", toEco).commit();
        Events.makeEvent(ctx, 6, 120, eventParam);
        // A partial stop keeps Service_start_type, so no watchdog sees the tracker as off in
        // between.
        StopTracker(ctx, false, tag, eventParam);
        // startEvent is false because the switch event above is recorded instead of a start event.
        start(ctx, tag, 0, eventParam, false, 0, false, "", false);
    }

    /** Watchdog alarm (Alarm_AllTimeGpsChecker) of continuous mode. */
    public static void StartStopAlarm(Context ctx, SharedPreferences p, boolean stop) {
        Intent intent = new Intent(ctx, Alarm_AllTimeGpsChecker.class);
        if (stop)
            CustomTools.stop_alarm(ctx, intent, Tag);
        else if (p.getInt("Service_start_type", 0) == START_TYPE_CONTINUOUS)
            CustomTools.start_alarm(ctx, intent, Tag, Calendar.SECOND, CHECKER_PERIOD);
    }

    /** Whether an alarm set by CustomTools.start_alarm for this intent is pending. */
    public static boolean isAlarmStarted(Context ctx, Intent intent) {
        // This matches an existing PendingIntent by request code 0 and an equal intent (action,
        // component, data; extras are not compared).
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    public static boolean isAlarmStarted(Context ctx, Class<?> receiver) {
        return isAlarmStarted(ctx, new Intent(ctx, receiver));
    }

    public static boolean isTimerPrefSelected(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("pref_timer_mode", false);
    }

    /** Collect interval of continuous mode in seconds (send_interval_custom). */
    public static int GetSendTime(Context ctx, SharedPreferences p, String defaultValue) {
        try {
            // A non-numeric pref falls back to defaultValue, which must itself parse or this
            // throws.
            return Integer.parseInt(p.getString("send_interval_custom", defaultValue));
        } catch (NumberFormatException e) {
            return Integer.parseInt(defaultValue);
        }
    }

    /** Tracker status for the main screen ({@link #ACTION_TRACKER_STATE}). */
    public static void UpdateActivity(Context ctx, int state) {
        ctx.sendBroadcast(new Intent(ACTION_TRACKER_STATE).putExtra(EXTRA_STATE, state).setPackage(ctx.getPackageName()));
    }

    /** Hands protocol records to Service_Send: start it, or broadcast to the running one. */
    public static void SendCoordToServiceSend(Context ctx, SharedPreferences p, ArrayList<String> data, int trackerType,
                                              boolean stopSelf, boolean sendNow, String tag) {
        Logger.v(tag, "Data to send service: " + data.size() + " records, type " + trackerType + ", send now " + sendNow, false);
        // A stopped Service_Send gets the records in its start intent; a running one gets them by
        // coordinate_intent. The extras are the same on both routes.
        if (!Service_Manager.isServiceRunning(ctx, ctx.getPackageName(), "com.app.realtimetracker.Service_Send")) {
            Intent intent = new Intent(ctx, Service_Send.class);
            intent.putStringArrayListExtra("data_to_queue", data);
            intent.putExtra("tracker_type", trackerType);
            intent.putExtra("stopself", stopSelf);
            CustomTools.startForegroundService(ctx, intent);
        } else {
            Intent intent = new Intent("coordinate_intent").setPackage(ctx.getPackageName());
            intent.putStringArrayListExtra("data_to_queue", data);
            intent.putExtra("tracker_type", trackerType);
            intent.putExtra("stopself", stopSelf);
            ctx.sendBroadcast(intent);
        }
    }

    /** Send each point at once unless sending is split from collecting. */
    public static boolean check_send(Context ctx, SharedPreferences p) {
        // Either split-send setting turns off per-point sending.
        return !p.getBoolean("custom_send_all", false) && !p.getBoolean("custom_send_dev", false);
    }

    /** Track is only written to file, nothing is sent. */
    public static boolean is_offline_mode(Context ctx, SharedPreferences p) {
        return p.getBoolean("pref_file_activate_write", false) && p.getBoolean("pref_file_offline", false);
    }

    public static boolean isMock(Context ctx, Location loc) {
        if (loc == null)
            return false;
        // Location.isMock exists from Android S; before that, the deprecated isFromMockProvider is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return loc.isMock();
        return loc.isFromMockProvider();
    }

    /** Wakes the device from Doze per the A6 settings (modes: 0 continuous, 1 economy, 2 all). */
    public static void wake_up_from_idle(Context ctx, int mode, SharedPreferences p) {
        A6Settings a6 = new A6Settings(ctx, p);
        int wakeMode = a6.getWakeupMode();
        // mode is a start type. Wake mode 0 matches only continuous (4), 1 only economy (2), and 2
        // any mode.
        boolean modeMatch = wakeMode == 2 || (wakeMode == 0 && mode == START_TYPE_CONTINUOUS) || (wakeMode == 1 && mode == START_TYPE_ECONOM);
        if (!a6.isWakeup() || !modeMatch)
            return;
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // The wake is skipped when the screen is on and the device is not in Doze. Before Android
        // M only the null check applies.
        if (pm == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pm.isDeviceIdleMode() && pm.isInteractive()))
            return;
        // The screen-on time is in minutes. Example: 0.5 gives 30000 ms. At least 1 s is used, so
        // the timed lock always releases itself.
        long time = (long) (a6.getTimeScreenon() * 60000);
        Logger.i(Tag, "Wake up device for " + time + " ms", true);
        @SuppressWarnings("deprecation")
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.app.realtimetracker:WAKEUP");
        lock.acquire(Math.max(time, 1000));
    }

    // ---------------------------------------------------------------- alarms, services

    public static void startRemoteServerControlAlarm(Context ctx, int delaySeconds, String tag) {
        startRemoteServerControlAlarm(ctx, delaySeconds, tag, AlarmManager.RTC_WAKEUP);
    }

    /** Alarm for Alarm_Check_Server_Commands; alarmType is an AlarmManager type (0 = RTC_WAKEUP). */
    public static void startRemoteServerControlAlarm(Context ctx, int delaySeconds, String tag, int alarmType) {
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, Alarm_Check_Server_Commands.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending server-control alarm for this request code
        // and intent.
        am.cancel(pi);
        boolean elapsed = alarmType == AlarmManager.ELAPSED_REALTIME || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP;
        // Elapsed types count from boot, and the others from wall-clock time. Example: 60 s with
        // RTC_WAKEUP fires at now + 60000 ms.
        long time = (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis()) + TimeUnit.SECONDS.toMillis(delaySeconds);
        if (CustomTools.isAlarmEnabled(ctx))
            am.setExactAndAllowWhileIdle(alarmType, time, pi);
        else
            am.setAndAllowWhileIdle(alarmType, time, pi);
        Logger.i(tag, "Server control check in " + delaySeconds + " s", true);
    }

    public static void stopRemoteServerControlAlarm(Context ctx, String tag) {
        CustomTools.stop_alarm(ctx, new Intent(ctx, Alarm_Check_Server_Commands.class), tag);
    }

    /** Android 12+: screen that allows exact alarms. */
    public static void startAlarmActivity(Context ctx, String tag, ActivityResultLauncher<Intent> launcher) {
        // This settings action exists only from Android 12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + ctx.getPackageName()));
        Logger.i(tag, "Open exact alarm settings", true);
        if (launcher != null) {
            launcher.launch(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /** Are-you-OK round: alarm screen now, Receiver_CheckState after pref_checkstate_wait_time minutes. */
    public static void startCheckState(Context ctx, String tag) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The timestamp is stored before the timer and the screen start.
        p.edit().putLong("check_state_timestamp", System.currentTimeMillis()).commit();
        int wait = 10;
        try {
            // Minutes. A non-numeric value keeps 10.
            wait = Integer.parseInt(p.getString("pref_checkstate_wait_time", "10"));
        } catch (NumberFormatException ignored) {
        }
        Logger.i(tag, "Start check state, wait " + wait + " min", true);
        if (!p.getBoolean("pref_job", false))
            CustomTools.start_alarm(ctx, new Intent(ctx, Receiver_CheckState.class), tag, Calendar.MINUTE, wait);
        else
            CustomTools.start_job(ctx, JobCheckState.class, null, TimeUnit.MINUTES.toMillis(wait), CHECK_STATE_JOB_TAG);
        try {
            // A non-activity context needs NEW_TASK. If the screen cannot open, the timer set
            // above still runs.
            ctx.startActivity(new Intent(ctx, Activity_CheckState.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            Logger.e(tag, "Can't open check state screen", e, true);
        }
    }

    /** (Re)starts WifiService while Wi-Fi rules exist and are enabled or charger actions are set, stops it otherwise. */
    public static void startWifiService(Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        Intent intent = new Intent(ctx, WifiService.class);
        boolean running = Service_Manager.isServiceRunning(ctx, ctx.getPackageName(), "com.app.rtt.gcm.WifiService");
        if (running)
            ctx.stopService(intent);
        if ((p.getString("wifi_actions", "").length() != 0 && p.getBoolean("wifi_switch_enabled", false))
                || p.getString("power_connected", "0").matches("[12]") || p.getString("power_disconnected", "0").matches("[12]"))
            CustomTools.startForegroundService(ctx, intent);
    }

    /** Enables (1) or disables (2) a widget provider given by class name. */
    public static void Widget_State(Context ctx, String className, int state) {
        try {
            // state is a PackageManager enabled-state value. DONT_KILL_APP keeps the process alive
            // while the setting changes.
            ctx.getPackageManager().setComponentEnabledSetting(new ComponentName(ctx.getPackageName(), className),
                    state, PackageManager.DONT_KILL_APP);
        } catch (RuntimeException e) {
            Logger.e(Tag, "Widget " + className + " state not set", e, false);
        }
    }

    // ---------------------------------------------------------------- policy, account, tariff

    public static boolean isPolicy(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("privacy_policy", false);
    }

    public static void showPolicyNotification(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = ctx.getString(R.string.notification_state_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(channel, ctx.getString(R.string.notification_state_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = Wear.getAppIntent(ctx).setPackage(ctx.getPackageName());
        Notification notification = new NotificationCompat.Builder(ctx, channel)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ctx.getString(R.string.policy_notification_title))
                .setContentText(ctx.getString(R.string.policy_notification_text))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(ctx.getString(R.string.policy_notification_text)))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, POLICY_NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        nm.notify(POLICY_NOTIFICATION_ID, notification);
    }

    /** Monitoring platform outside the main domain (or a wildcard platform). */
    public static boolean isHostingUser(Context ctx) {
        String platform = WebApi.getMonitoringPlatform(ctx, "");
        // Example: "" is false, and the main domain is false; any platform containing "*" is true.
        return (!platform.isEmpty() && !WebApi.equalMainDomain(platform)) || platform.contains("*");
    }

    /** Restricted tariff: intervals below 10 s only for hosting users. */
    public static void check_intervals(Context ctx, SharedPreferences p, String tag) {
        // tarif_type 2 is the restricted tariff.
        if (p.getInt("tarif_type", 0) != 2 || isHostingUser(ctx))
            return;
        // Example: "5" is rewritten to "10". A non-numeric value reads as 10 and is left as it is.
        if (GetSendTime(ctx, p, "10") < 10) {
            p.edit().putString("send_interval_custom", "10").commit();
            Logger.i(tag, "Interval set to 10 s by tariff", true);
        }
    }

    /** Restricted tariff: no remote control. */
    public static void check_servercontrol(Context ctx, SharedPreferences p, String tag) {
        // The default is true, so an unset pref is also switched off and its alarm stopped.
        if (p.getInt("tarif_type", 0) == 2 && p.getBoolean("pref_server_control", true)) {
            p.edit().putBoolean("pref_server_control", false).commit();
            stopRemoteServerControlAlarm(ctx, tag);
            Logger.i(tag, "Server control is off by tariff", true);
        }
    }

    /**
     * 9-digit pref "apppass" from the account reply (left-padded with zeros): the last 4 digits are
     * the pincode, the 5 before are flags, the last flag (index 4) denies switching server control off.
     */
    public static class PincodeParams {
        private final String code;

        public PincodeParams(Context ctx) {
            String value = PreferenceManager.getDefaultSharedPreferences(ctx).getString("apppass", "0");
            StringBuilder sb = new StringBuilder();
            // Example: "10000" is padded to "000010000". Index 4 is then '1', so switching server
            // control off is denied.
            for (int i = value.length(); i < 9; i++)
                sb.append('0');
            code = sb.append(value).toString();
        }

        public boolean isControlDeny() {
            return code.charAt(4) == '1';
        }
    }

    public static Intent get_login_form_params(Context ctx, int serverId) {
        boolean hosting = isHostingUser(ctx);
        return new Intent(ctx, Activity_LoginForm.class)
                .putExtra("server_id", serverId)
                .putExtra("reg_not_confirm", false)
                .putExtra("start_from_settings", false)
                .putExtra("reg_hosting", hosting)
                .putExtra("login_caption", hosting ? ctx.getString(R.string.login_form_caption)
                        : ctx.getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(ctx)));
    }

    public static void startLogin(Activity a, SharedPreferences p, int requestCode) {
        Intent intent = get_login_form_params(a, App_Application.getInstance().getRttConfig().getServerMonitoring().getPrimaryServer());
        // This overrides the false set by get_login_form_params.
        intent.putExtra("reg_not_confirm", p.getInt("reg_state", -1) == 2);
        a.startActivityForResult(intent, requestCode);
    }

    public static void addDeviceActivity(Activity a, String imei, boolean hosting, int serverId, ActivityResultLauncher<Intent> launcher) {
        launcher.launch(AddDeviceActivity.getIntent(a, imei, hosting, serverId));
    }

    /** Blocking: sets a device parameter on the server (param API act=paramName). JSON array reply. */
    public static String updateDeviceParam(Context ctx, String imei, String paramName, String value, String lang) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        Map<String, String> args = new HashMap<>();
        args.put("username", p.getString("pref_lgt_login", ""));
        args.put("passmd", CustomTools.getMD5String(p.getString("pref_lgt_passwd", "")));
        args.put("v", "1");
        args.put("act", paramName);
        args.put("imei", imei);
        args.put("value", value);
        args.put("lang", lang);
        return HttpTools.get_https_post_response(ctx, WebApi.getParamPhpPath(ctx), args);
    }

    public static String getTparamError(Context ctx, int code) {
        return ctx.getString(R.string.tparam_error, code);
    }

    // ---------------------------------------------------------------- device

    public static boolean isCompanion(Context ctx) {
        // Any package name containing "companion" counts.
        return ctx.getPackageName().contains("companion");
    }

    public static boolean isWearable(Context ctx) {
        return Wear.WEAR_APP || ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
    }

    /** IMEI/MEID, "" when not available (no permission, no telephony or Android 10+). */
    @SuppressWarnings("deprecation")
    public static String getImei(Context ctx) {
        if (!CustomTools.check_permission(ctx, Manifest.permission.READ_PHONE_STATE))
            return "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // A null id from the platform becomes "".
            String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return id != null ? id : "";
        } catch (SecurityException | NullPointerException e) {
            Logger.e(Tag, "IMEI not available", e, false);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkClass(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        int type;
        try {
            // A missing permission or no telephony service gives "?".
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? tm.getDataNetworkType() : tm.getNetworkType();
        } catch (SecurityException | NullPointerException e) {
            return "?";
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "?";
        }
    }

    // ---------------------------------------------------------------- block events (scheduler Commons)

    public static Activity_WiFi.NetworkEvent getBlockEvent(Context ctx) {
        com.lorvito.sheduler.Commons.NetworkEvent event = com.lorvito.sheduler.Commons.getBlockEvent(ctx);
        if (event == null)
            return null;
        Gson gson = new Gson();
        // A JSON round trip copies fields between the two classes by name. Fields that
        // Activity_WiFi.NetworkEvent lacks are dropped.
        return gson.fromJson(gson.toJson(event), Activity_WiFi.NetworkEvent.class);
    }

    public static boolean isModeBlocked(Context ctx, byte block, int modeMask) {
        return com.lorvito.sheduler.Commons.isModeBlocked(ctx, block, modeMask);
    }

    public static void showBlockNotification(Context ctx, View anchor, byte block) {
        com.lorvito.sheduler.Commons.showBlockNotification(ctx, anchor, block);
    }

    /** Actions for the scheduler: {action_name, action_code} as Receiver_Scheduler handles them. */
    public static JSONArray getScheduleActionsArray(Context ctx) {
        return getScheduleActionsArray(ctx, false);
    }

    public static JSONArray getScheduleActionsArray(Context ctx, boolean checkStateOnly) {
        JSONArray array = new JSONArray();
        try {
            // checkStateOnly leaves only the check-state action (3006). The codes must match those
            // Receiver_Scheduler handles.
            if (!checkStateOnly) {
                array.put(scheduleAction(ctx, R.string.schedule_action_standard, 3000));
                array.put(scheduleAction(ctx, R.string.schedule_action_econom, 3001));
                array.put(scheduleAction(ctx, R.string.schedule_action_stop, 3002));
                array.put(scheduleAction(ctx, R.string.schedule_action_send, 3003));
                array.put(scheduleAction(ctx, R.string.schedule_action_request, 3004));
                array.put(SmsUtils.addSchedulerSmsAction(ctx));
            }
            array.put(scheduleAction(ctx, R.string.schedule_action_check_state, 3006));
        } catch (JSONException e) {
            Logger.e(Tag, "", e, false);
        }
        return array;
    }

    private static JSONObject scheduleAction(Context ctx, int name, int code) throws JSONException {
        return new JSONObject().put("action_name", ctx.getString(name)).put("action_code", code);
    }

    // ---------------------------------------------------------------- wear

    public static void sendWearMesasage(Context ctx, WearViewModel.WearMesssage msg, String tag) {
        sendMessage(ctx, "/rtt_wear", msg, tag);
    }

    public static void sendPhoneMesasage(Context ctx, WearViewModel.WearMesssage msg, String tag) {
        sendMessage(ctx, "/rtt_phone", msg, tag);
    }

    private static void sendMessage(Context ctx, String path, WearViewModel.WearMesssage msg, String tag) {
        String json = new Gson().toJson(msg);
        Logger.v(tag, "Message " + path + ": " + json, false);
        // The application context keeps the message thread from holding an activity.
        new MessageThread(ctx.getApplicationContext(), path, json).start();
    }

    /** Companion mode: the watch polls the server for remote commands. */
    public static void checkRemoteServerOnWear(Context ctx, String tag, boolean showResult) {
        sendWearMesasage(ctx, new WearViewModel.WearMesssage(WearViewModel.CHECK_REMOTE_CONTROL_CMD, String.valueOf(showResult)), tag);
    }

    public static Map<String, ?> getAllPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getAll();
    }

    /** Device-local keys (folders, power actions, tracker state, id) are not synced to the watch. */
    public static boolean isPreferenceMaySynced(Map.Entry<String, ?> entry) {
        switch (entry.getKey()) {
            case "app_folder":
            case "app_folder_tree":
            case "map_folder_tree":
            case "mapsforge_folder_tree":
            case "pref_map_folder":
            case "pref_mapsforge_folder":
            case "power_connected":
            case "power_disconnected":
            case "pref_imei":
            case "Service_start_type":
            case "switch_mode":
            case "button_tracker_state":
                return false;
            default:
                // Entries with a null value are never synced.
                return entry.getValue() != null;
        }
    }

    // ---------------------------------------------------------------- folders and files

    /** Default app folder: external storage root before Android 11, Documents after. */
    public static String getAppPath(Context ctx) {
        return baseFolder() + ctx.getString(R.string.app_root_folder);
    }

    public static String getMapPath(Context ctx) {
        return baseFolder() + "/osmdroid";
    }

    @SuppressWarnings("deprecation")
    private static String baseFolder() {
        // Before Android 11 this is the external storage root; from 11 on it is the public
        // Documents folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    }

    /** Write access: storage permission on old APIs, a persisted tree URI (app_folder_tree) on new ones. */
    public static boolean checkWritePermission(Context ctx) {
        if (!FileUtils.isNewApiRequired())
            return CustomTools.check_permission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String tree = FileUtils.getAppStorage(ctx);
        // On new APIs, write access needs the tree URI to equal a persisted permission with write
        // access.
        if (tree.isEmpty())
            return false;
        Uri uri = Uri.parse(tree);
        for (UriPermission permission : ctx.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(uri) && permission.isWritePermission())
                return true;
        }
        return false;
    }

    /** Explains and opens the folder picker; the result goes to writeAppFolderOnGrantPermission. */
    public static void showAppFolderDialog(Activity a, String prefKey, String message, int requestCode,
                                           CustomTools.OnFolderSelectListener listener) {
        showFolderDialog(a, prefKey, message, listener, intent -> a.startActivityForResult(intent, requestCode));
    }

    public static void showAppFolderDialog(Activity a, String prefKey, String message, ActivityResultLauncher<Intent> launcher,
                                           CustomTools.OnFolderSelectListener listener) {
        showFolderDialog(a, prefKey, message, listener, launcher::launch);
    }

    private interface PickerStarter {
        void start(Intent intent);
    }

    private static void showFolderDialog(Activity a, String prefKey, String message,
                                         CustomTools.OnFolderSelectListener listener, PickerStarter starter) {
        new AlertDialog.Builder(a)
                .setTitle(com.lorvito.updater.R.string.warning_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // The persistable flag lets writeAppFolderOnGrantPermission keep the grant
                    // across restarts.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    String current = PreferenceManager.getDefaultSharedPreferences(a).getString(prefKey, "");
                    // EXTRA_INITIAL_URI exists from Android O; it opens the picker at the current
                    // folder.
                    if (!current.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(current));
                    starter.start(intent);
                    // The listener runs right after the picker is launched, before any result
                    // arrives.
                    if (listener != null)
                        listener.onPositivButtonClick();
                })
                .setNegativeButton(com.lorvito.updater.R.string.cancel, (dialog, which) -> {
                    if (listener != null)
                        listener.onNegativeButtonClick();
                })
                .setOnCancelListener(dialog -> {
                    if (listener != null)
                        listener.onCancelDialog();
                })
                .show();
    }

    public static void showAppFolderError(Activity a, int messageRes) {
        new AlertDialog.Builder(a)
                .setTitle(R.string.error)
                .setMessage(messageRes)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Keeps the picked folder: persistable permission, pref app_folder_tree and app_folder, log folder. */
    public static void writeAppFolderOnGrantPermission(Context ctx, int resultCode, Uri treeUri, String tag) {
        if (resultCode != Activity.RESULT_OK || treeUri == null)
            return;
        try {
            // Without a persisted grant, access ends when the app restarts. If it fails, no pref
            // is changed.
            ctx.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            Logger.e(tag, "Folder permission not taken", e, true);
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString("app_folder_tree", treeUri.toString());
        String path = FileUtils.getFullPathFromTreeUri(ctx, treeUri);
        // app_folder keeps its old value when the tree cannot be resolved to a path.
        if (path != null && !path.isEmpty())
            editor.putString("app_folder", path);
        editor.commit();
        Logger.i(tag, "App folder: " + treeUri, true);
        Uri log = getLogFolderUri(ctx);
        if (log != null)
            Logger.setLogFolder(log);
    }

    /** "Log" folder inside the app folder tree (created when missing), null without a usable tree. */
    public static Uri getLogFolderUri(Context ctx) {
        String tree = FileUtils.getAppStorage(ctx);
        if (tree.isEmpty())
            return null;
        try {
            DocumentFile root = DocumentFile.fromTreeUri(ctx, Uri.parse(tree));
            if (root == null || !root.canWrite())
                return null;
            DocumentFile log = root.findFile("Log");
            // An existing "Log" folder is reused. If creation fails, null is returned.
            if (log == null)
                log = root.createDirectory("Log");
            return log != null ? log.getUri() : null;
        } catch (RuntimeException e) {
            Logger.e(Tag, "Log folder not available", e, false);
            return null;
        }
    }

    /** Track-file folder for TrackTools (pref track_folder, default app folder/track). */
    public static void init_file(Context ctx) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        String folder = p.getString("track_folder", "");
        if (folder.isEmpty())
            folder = p.getString("app_folder", getAppPath(ctx)) + "/track";
        File dir = new File(folder);
        // A failed mkdirs is only logged; TrackTools still gets the path.
        if (!dir.exists() && !dir.mkdirs())
            Logger.w(Tag, "Track folder not created: " + folder, true);
        TrackTools.setFilePath(folder);
    }

    /** Opens the file for writing; with newFile it is written from the start (RttConfig writes a whole JSON). */
    public static FileOutputStream GetFile(String path, boolean newFile) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try {
            // Append unless newFile is set, in which case the file is truncated.
            return new FileOutputStream(file, !newFile);
        } catch (IOException e) {
            Logger.e(Tag, "Can't open " + path, e, true);
            return null;
        }
    }

    public static void WriteToFile(FileOutputStream out, String text) {
        if (out == null)
            return;
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e(Tag, "Write failed", e, true);
        }
    }

    public static void CloseFile(FileOutputStream out) {
        if (out == null)
            return;
        try {
            out.close();
        } catch (IOException e) {
            Logger.e(Tag, "Close failed", e, true);
        }
    }

    // ---------------------------------------------------------------- screens_table

    /** Rows in _id order; empty list when the table can't be read. */
    public static List<Screen> getScreens() {
        List<Screen> screens = new ArrayList<>();
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        // The column order must match the Screen constructor arguments below.
        try (Cursor c = db.rawQuery("SELECT _id, screen_name, screen_available, screen_first, screen_class FROM screens_table ORDER BY _id", null)) {
            while (c.moveToNext())
                screens.add(new Screen(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4)));
        } catch (RuntimeException e) {
            Logger.e(Tag, "", e, false);
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
        return screens;
    }

    /** Empties the table with ids restarting at 1 (rows are addressed by id, map = 3). */
    public static void deleteAllScreens() {
        SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS screens_table");
        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS screens_table" + SCREENS_SCHEMA);
    }

    public static List<Long> insertScreens(List<Screen> screens) {
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            for (Screen screen : screens) {
                // A failed insert returns -1, which is stored as the id.
                long id = db.insert("screens_table", null, screenValues(screen));
                screen.setId(id);
                ids.add(id);
            }
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
        return ids;
    }

    public static void updateScreens(List<Screen> screens) {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            for (Screen screen : screens)
                db.update("screens_table", screenValues(screen), "_id = ?", new String[]{String.valueOf(screen.getId())});
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    private static ContentValues screenValues(Screen screen) {
        ContentValues values = new ContentValues();
        values.put("screen_name", screen.getFullName());
        values.put("screen_available", screen.getAvailable());
        values.put("screen_first", screen.getFirst());
        values.put("screen_class", screen.getScreenClass());
        return values;
    }

    // ---------------------------------------------------------------- UI helpers

    public static void hideKeyboard(Activity a) {
        // The decor view is the fallback when nothing has focus.
        View view = a.getCurrentFocus() != null ? a.getCurrentFocus() : a.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Panel dialog with a custom layout, sized by orientation (as the Wi-Fi rule menu). */
    public static Dialog init_alert(Context ctx, Activity a, int layoutRes) {
        View view = LayoutInflater.from(ctx).inflate(layoutRes, null, false);
        Dialog dialog = new Dialog(a, android.R.style.Theme_Panel);
        Window window = dialog.getWindow();
        Rect rect = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Example: a 1080x2000 visible frame in portrait gives a 972x1000 dialog.
        if (a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            window.setLayout((int) (rect.width() * 0.7f), (int) (rect.height() * 0.8f));
        else
            window.setLayout((int) (rect.width() * 0.9f), (int) (rect.height() * 0.5f));
        return dialog;
    }

    public static void showAlertDialog(Activity a, String message) {
        new AlertDialog.Builder(a)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void animationHideSlideUp(View v) {
        // The view slides up by its own height and becomes GONE when the animation ends.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -v.getHeight());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(animation);
    }

    public static void animationShowSlideDown(View v, Animation.AnimationListener listener) {
        v.setVisibility(View.VISIBLE);
        // The minimum of 1 px lets a view not yet measured (height 0) still animate.
        TranslateAnimation animation = new TranslateAnimation(0, 0, -Math.max(v.getHeight(), 1) * 1f, 0);
        animation.setDuration(300);
        if (listener != null)
            animation.setAnimationListener(listener);
        v.startAnimation(animation);
    }

    // ---------------------------------------------------------------- cell towers

    /** Serving cell snapshot (LocationHelper.createLbsInfo). */
    public static class lbs_info {
        private String phoneType = "na";
        private int cell;
        private int lac;
        private int strength;
        private String mcc = "0";
        private String mnc = "0";

        public String getPhoneType() {
            return phoneType;
        }

        public void setPhoneType(String phoneType) {
            this.phoneType = phoneType;
        }

        public int getCell() {
            return cell;
        }

        public void setCell(int cell) {
            this.cell = cell;
        }

        public int getLac() {
            return lac;
        }

        public void setLac(int lac) {
            this.lac = lac;
        }

        public int getStrength() {
            return strength;
        }

        public void setStrength(int strength) {
            this.strength = strength;
        }

        public String getMcc() {
            return mcc;
        }

        public void setMcc(String mcc) {
            this.mcc = mcc;
        }

        public String getMnc() {
            return mnc;
        }

        public void setMnc(String mnc) {
            this.mnc = mnc;
        }
    }

    /**
     * Cell-tower position lookup at the locator given by pref "lbs_service_url" (no lookup when empty).
     * Request: GET {url}?mcc=250&mnc=01&lac=7800&cellid=12345&signal=-71
     * Reply (HTTP 200): {"lat":55.7512,"lon":37.6184,"accuracy":850}  (accuracy in metres, optional)
     * On success last_lat/last_lon (strings, read by LocationHelper.getDefaultLocation) and
     * last_lbs_accuracy are stored; delegate.processYandexFinish(ok) runs on the main thread.
     */
    public static class GetLBSCoordinatesTask implements Runnable {
        public ThreadComplete delegate = null;
        private final Context context;
        private final lbs_info info;

        public GetLBSCoordinatesTask(Context context, lbs_info info) {
            this.context = context;
            this.info = info;
        }

        @Override
        public void run() {
            boolean ok = false;
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
            // An empty URL skips the request, but the delegate is still called with false.
            String base = p.getString(PREF_LBS_SERVICE_URL, "");
            if (!base.isEmpty()) {
                HttpURLConnection connection = null;
                try {
                    // The Uri builder encodes each query value.
                    String url = Uri.parse(base).buildUpon()
                            .appendQueryParameter("mcc", info.getMcc())
                            .appendQueryParameter("mnc", info.getMnc())
                            .appendQueryParameter("lac", String.valueOf(info.getLac()))
                            .appendQueryParameter("cellid", String.valueOf(info.getCell()))
                            .appendQueryParameter("signal", String.valueOf(info.getStrength()))
                            .build().toString();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s to connect plus 15 s to read, at most.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder body = new StringBuilder();
                        try (InputStream in = connection.getInputStream();
                             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                            String line;
                            while ((line = reader.readLine()) != null)
                                body.append(line);
                        }
                        JSONObject reply = new JSONObject(body.toString());
                        double lat = reply.getDouble("lat");
                        double lon = reply.getDouble("lon");
                        // lat/lon are stored as strings because LocationHelper reads them that
                        // way. A missing accuracy is stored as 0.
                        p.edit().putString("last_lat", String.valueOf(lat))
                                .putString("last_lon", String.valueOf(lon))
                                .putFloat("last_lbs_accuracy", (float) reply.optDouble("accuracy", 0))
                                .commit();
                        ok = true;
                        Logger.i(Tag, "Cell position " + lat + ", " + lon, true);
                    } else {
                        Logger.i(Tag, "Cell locator answered " + connection.getResponseCode(), true);
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                    Logger.e(Tag, "Cell position lookup failed", e, true);
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            } else {
                Logger.v(Tag, "No cell locator configured", false);
            }
            final boolean result = ok;
            // delegate is read when the posted task runs on the main thread, so it must be set
            // before run() ends.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (delegate != null)
                    delegate.processYandexFinish(result);
            });
        }
    }
}
