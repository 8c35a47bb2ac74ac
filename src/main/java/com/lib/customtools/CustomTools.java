package com.lib.customtools;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static Android helpers: toasts, permissions, services, alarms, jobs, notifications, misc.
 */
public class CustomTools {

    private static final String TAG = "CustomTools";
    // Channel of notifications built without a caller-given channel (get_notification / ShowNotification).
    private static final String DEFAULT_CHANNEL = "custom_tools_channel";

    public interface OnFolderSelectListener {
        void onPositivButtonClick();

        void onNegativeButtonClick();

        void onCancelDialog();
    }

    /**
     * A toast needs a looper, so calls from other threads are posted to the main thread.
     */
    public static void ShowToast(Context context, String message) {
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        else
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    /**
     * Runtime permission check. Permission groups and permissions that the running SDK does not
     * have count as granted.
     */
    public static boolean check_permission(Context context, String permission) {
        // Below API 23, permissions are granted at install. Group names cannot be checked with
        // checkSelfPermission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission.startsWith("android.permission-group."))
            return true;
        // POST_NOTIFICATIONS exists only from API 33. Before that, notifications need no runtime
        // grant.
        if (permission.equals(Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return true;
        // Background location is a separate permission only from API 29. Earlier, foreground
        // location covers it.
        if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return true;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean haveNetworkConnection(Context context, String tag) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // This only says the active network is connected, not that a server can be reached.
        boolean connected = info != null && info.isConnected();
        Logger.v(tag, "Network connection: " + connected, false);
        return connected;
    }

    /** Starts a service that goes foreground itself; id is only logged. */
    public static void start_service(Context context, Intent intent, int id) {
        Logger.v(TAG, "Start service " + intent.getComponent() + " (" + id + ")", false);
        startForegroundService(context, intent);
    }

    /**
     * Starts the service through a JobScheduler job on jobService (StartJobService), which reads
     * the extra "service_name". id is the job id.
     */
    public static void start_service(Context context, String serviceName, PersistableBundle extras, Class<?> jobService, int id) {
        // The caller's bundle itself gets "service_name" added.
        PersistableBundle bundle = extras != null ? extras : new PersistableBundle();
        bundle.putString("service_name", serviceName);
        // Scheduling with an id already in use replaces that job. A deadline of 0 makes it run as
        // soon as possible.
        JobInfo job = new JobInfo.Builder(id, new ComponentName(context, jobService))
                .setExtras(bundle)
                .setOverrideDeadline(0)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(job);
        Logger.i(TAG, "Job " + id + " for " + serviceName + " scheduled: " + (result == JobScheduler.RESULT_SUCCESS), true);
    }

    public static void startForegroundService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent);
            else
                context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Logger.e(TAG, "Can't start service " + intent.getComponent(), e, true);
        }
    }

    private static int pendingFlags() {
        // From API 31 a PendingIntent must state its mutability. UPDATE_CURRENT gives an existing
        // matching PendingIntent the new extras.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * One-shot wake-up broadcast of intent at now + amount of calendarField. The alarm is known
     * by the intent (as Intent.filterEquals sees it); starting again replaces it.
     */
    public static void start_alarm(Context context, Intent intent, String tag, int calendarField, int amount) {
        // The request code is always 0, so alarms differ only by what filterEquals compares
        // (action, data, type, component, categories), never by extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingFlags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves a single pending alarm for this intent.
        alarmManager.cancel(pendingIntent);

        Calendar calendar = Calendar.getInstance();
        // For example, Calendar.MINUTE with amount 5 fires five minutes from now. A negative
        // amount is already due.
        calendar.add(calendarField, amount);
        long time = calendar.getTimeInMillis();
        // Without exact-alarm permission (API 31+), an inexact alarm is used, and the system may
        // deliver it later than time.
        if (!isAlarmEnabled(context))
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        Logger.v(tag, "Alarm " + intent.getAction() + " " + intent.getComponent() + " in " + amount, false);
    }

    public static void stop_alarm(Context context, Intent intent, String tag) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingFlags());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // The PendingIntent itself is also cancelled, so the next getBroadcast builds a fresh one.
        pendingIntent.cancel();
        Logger.v(tag, "Alarm stopped " + intent.getAction() + " " + intent.getComponent(), false);
    }

    /** Whether exact alarms may be set. */
    public static boolean isAlarmEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            return true;
        return ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }

    /** One-shot job on jobService after delayMs; the job id comes from tag (stop_job with the same tag cancels it). */
    public static void start_job(Context context, Class<?> jobService, PersistableBundle extras, long delayMs, String tag) {
        // The job id is tag.hashCode(), so one tag always maps to one job, and a new start
        // replaces the pending one. Minimum latency equal to the deadline makes it run at delayMs.
        JobInfo job = new JobInfo.Builder(tag.hashCode(), new ComponentName(context, jobService))
                .setExtras(extras != null ? extras : new PersistableBundle())
                .setMinimumLatency(delayMs)
                .setOverrideDeadline(delayMs)
                .build();
        int result = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        Logger.v(tag, "Job " + jobService.getSimpleName() + " in " + delayMs + " ms: " + (result == JobScheduler.RESULT_SUCCESS), false);
    }

    public static void stop_job(Context context, Class<?> jobService, String tag) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(tag.hashCode());
        Logger.v(tag, "Job " + jobService.getSimpleName() + " stopped", false);
    }

    /**
     * requestCode keys both the content PendingIntent and the stop PendingIntent. Notifications
     * with different codes keep their intents apart.
     */
    private static Notification buildNotification(Context context, String channelId, Intent contentIntent, int smallIcon, int largeIcon,
                                                  String title, String text, int requestCode, boolean autoCancel, boolean ongoing, Intent stopIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .setContentIntent(PendingIntent.getActivity(context, requestCode, contentIntent, pendingFlags()));
        // The cancel action sends stopIntent to a service, not an activity.
        if (stopIntent != null)
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(android.R.string.cancel),
                    PendingIntent.getService(context, requestCode, stopIntent, pendingFlags()));
        return builder.build();
    }

    /** Status notification without a caller channel (a default channel is used from API 26). */
    public static Notification get_notification(Context context, Intent contentIntent, int smallIcon, int largeIcon, String title, String text,
                                                int id, boolean autoCancel, boolean ongoing, Intent stopIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every call; a channel with this id that already exists is kept, not
            // duplicated.
            String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL, name, NotificationManager.IMPORTANCE_LOW));
        }
        return buildNotification(context, DEFAULT_CHANNEL, contentIntent, smallIcon, largeIcon, title, text, id, autoCancel, ongoing, stopIntent);
    }

    /** Notification on the caller's channel (API 26+). */
    public static Notification get_chanel_notification(Context context, String channelId, Intent contentIntent, int smallIcon, int largeIcon,
                                                       String title, String text, boolean autoCancel, boolean ongoing, Intent stopIntent) {
        // The request code is always 0, so notifications built here with equal intents share one
        // PendingIntent. With UPDATE_CURRENT, the latest extras apply to all of them.
        return buildNotification(context, channelId, contentIntent, smallIcon, largeIcon, title, text, 0, autoCancel, ongoing, stopIntent);
    }

    public static void ShowNotification(Context context, Intent contentIntent, NotificationManager manager, int smallIcon, int largeIcon,
                                        String title, String text, int id, boolean autoCancel, boolean ongoing, Intent stopIntent) {
        // id is both the notification id and the PendingIntent request code.
        manager.notify(id, get_notification(context, contentIntent, smallIcon, largeIcon, title, text, id, autoCancel, ongoing, stopIntent));
    }

    public static void ShowNotification(Context context, Intent contentIntent, NotificationManager manager, int smallIcon, int largeIcon,
                                        String title, String text, int id, boolean autoCancel, boolean ongoing) {
        ShowNotification(context, contentIntent, manager, smallIcon, largeIcon, title, text, id, autoCancel, ongoing, null);
    }

    public static WifiManager.WifiLock keepWiFiConnection(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        // Not reference counted, so one release frees the lock however many times it was acquired.
        lock.setReferenceCounted(false);
        lock.acquire();
        Logger.v(TAG, "WiFi lock acquired", false);
        return lock;
    }

    public static void releaseWiFiConnection(WifiManager.WifiLock lock) {
        if (lock != null && lock.isHeld()) {
            lock.release();
            Logger.v(TAG, "WiFi lock released", false);
        }
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    /** True when a file can be created in the folder. */
    public static boolean is_write_access(String path) {
        try {
            // This fails if the folder is missing or not writable. The probe file is deleted
            // again.
            File probe = File.createTempFile("rtt", ".tmp", new File(path));
            return probe.delete();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String getMD5String(String value) {
        try {
            // A null value is hashed as "".
            byte[] digest = MessageDigest.getInstance("MD5").digest((value != null ? value : "").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "", e, true);
            return "";
        }
    }

    /** Password encoding for settings files: UTF-8 bytes XOR key bytes, as hex. Decode reverses it. */
    public static String Code(String plain, String key) {
        // Each UTF-8 byte becomes two hex digits, so "é" (two bytes) gives four characters. The
        // key repeats: with a 3-byte key, data byte 4 uses key byte 1.
        byte[] data = xor(plain.getBytes(StandardCharsets.UTF_8), key);
        StringBuilder hex = new StringBuilder();
        for (byte b : data)
            hex.append(String.format(Locale.US, "%02x", b & 0xff));
        return hex.toString();
    }

    /** Reverse of Code; text that is not Code output is returned as it is. */
    public static String Decode(String coded, String key) {
        // Only text of hex pairs is decoded. An even-length plain value made only of hex digits,
        // such as "abcd", is decoded too.
        if (coded.length() % 2 != 0)
            return coded;
        byte[] data = new byte[coded.length() / 2];
        try {
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) Integer.parseInt(coded.substring(2 * i, 2 * i + 2), 16);
        } catch (NumberFormatException e) {
            return coded;
        }
        return new String(xor(data, key), StandardCharsets.UTF_8);
    }

    /**
     * data is changed in place and returned.
     */
    private static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (k.length != 0)
            for (int i = 0; i < data.length; i++)
                data[i] ^= k[i % k.length];
        return data;
    }

    /** String resource by name, "" when there is none. */
    public static String get_string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no string has that name.
        return id != 0 ? context.getString(id) : "";
    }

    public static int get_version_code(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long version code is cut to int, so any versionCodeMajor part is lost.
            return (int) PackageInfoCompat.getLongVersionCode(info);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "", e, true);
            return 0;
        }
    }

    public static String get_version_name(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null in the manifest, so "" is returned instead.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "", e, true);
            return "";
        }
    }

    /** format 0: yyyy sep MM sep dd; format 1: dd sep MM sep yyyy. */
    public static String get_current_date(String separator, int format) {
        // Locale.US keeps the digits ASCII on every device locale. Any format value other than 1
        // gives year first, e.g. separator "." with format 1 gives dd.MM.yyyy.
        String[] part = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).split("-");
        return format == 1 ? part[2] + separator + part[1] + separator + part[0] : part[0] + separator + part[1] + separator + part[2];
    }

    /** Current time as HH-mm-ss (used as a file name prefix). */
    public static String get_current_time() {
        // This uses 24-hour time with dashes instead of colons, so it can stand in a file name.
        return new SimpleDateFormat("HH-mm-ss", Locale.US).format(new Date());
    }
}
