package com.lib.logger;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static logging facade: logcat when debug logging is on, and the day's file
 * "<filePath>/<yyyyMMdd>_<fileName>.log" when file logging is on and the call asks for it.
 * File writes run in order on one background thread.
 */
public class Logger {
    /**
     * These fields are set from any thread and read on the writer thread, hence volatile.
     */
    private static volatile boolean debugLogging = false;
    private static volatile boolean fileLogging = false;
    private static volatile String fileName = "log";
    private static volatile String appVersion = "";
    private static volatile Context context;
    private static volatile String filePath;
    private static volatile Uri logFolder;

    // Document of the current day's file when writing through the SAF tree
    private static String docName;
    private static DocumentFile docFile;

    private static final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Logger");
        // Daemon, so it never keeps the process alive. Queued lines can be lost at exit; only
        // writeNow waits for its line.
        t.setDaemon(true);
        return t;
    });

    public static void setDebugLogging(boolean value) {
        debugLogging = value;
    }

    public static void setLogFolder(Uri uri) {
        logFolder = uri;
    }

    public static void setFileLogging(boolean value) {
        fileLogging = value;
    }

    public static void setFileName(String name) {
        fileName = name;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setFilePath(String path) {
        filePath = path;
    }

    public static String getFilePath() {
        return filePath;
    }

    public static void v(String tag, String msg, boolean toFile) {
        log(Log.VERBOSE, tag, msg, null, toFile);
    }

    public static void v(String tag, String msg, Throwable t, boolean toFile) {
        log(Log.VERBOSE, tag, msg, t, toFile);
    }

    public static void d(String tag, String msg, boolean toFile) {
        log(Log.DEBUG, tag, msg, null, toFile);
    }

    public static void i(String tag, String msg, boolean toFile) {
        log(Log.INFO, tag, msg, null, toFile);
    }

    public static void w(String tag, String msg, boolean toFile) {
        log(Log.WARN, tag, msg, null, toFile);
    }

    public static void e(String tag, String msg, boolean toFile) {
        log(Log.ERROR, tag, msg, null, toFile);
    }

    public static void e(String tag, String msg, Throwable t, boolean toFile) {
        log(Log.ERROR, tag, msg, t, toFile);
    }

    private static void log(int level, String tag, String msg, Throwable t, boolean toFile) {
        // Returning early avoids building the stack-trace text when neither logcat nor the file
        // would use it.
        if (!debugLogging && !(fileLogging && toFile)) {
            return;
        }
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + "\n" + Log.getStackTraceString(t);
        }
        if (debugLogging) {
            Log.println(level, tag, text);
        }
        if (fileLogging && toFile) {
            post(level, tag, text);
        }
    }

    private static Future<?> post(int level, String tag, String text) {
        // The time is taken at the call, not at the write. The line's timestamp and the day file
        // both follow the call even when the queue lags.
        final long time = System.currentTimeMillis();
        return writer.submit(() -> write(time, level, tag, text));
    }

    /** Used by the crash handler: writes to the file regardless of the file-logging flag and waits for it. */
    static void writeNow(String tag, String msg, Throwable t) {
        // Posts to the file whatever the fileLogging flag says.
        String text = msg + "\n" + Log.getStackTraceString(t);
        if (debugLogging) {
            Log.println(Log.ERROR, tag, text);
        }
        try {
            // Waits at most 3 s. On timeout or failure the crash reaches only logcat.
            post(Log.ERROR, tag, text).get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("Logger", "Crash not written", e);
        }
    }

    private static void write(long time, int level, String tag, String text) {
        // SimpleDateFormat is not thread-safe, so one is made per call. Locale.US keeps the digits
        // ASCII, matching the pattern in deleteOldLogs.
        String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time)) + "_" + fileName + ".log";
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
                + " " + "??VDIWEA".charAt(level) + "/" + tag + ": " + text + "\n";
        // A null stream means no usable place, and the line is dropped.
        try (OutputStream out = open(name)) {
            if (out != null) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | SecurityException e) {
            Log.e("Logger", "Log file write failed", e);
        }
    }

    /** Opens the day's file for appending, with a header when it is new; null when no place is usable. */
    private static OutputStream open(String name) throws IOException {
        String header = "App version: " + appVersion + "; " + Build.MANUFACTURER + " " + Build.MODEL
                + "; Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n";
        // The volatile is read once so the checks below all see the same path.
        String path = filePath;
        if (path != null && !path.isEmpty()) {
            File dir = new File(path);
            File file = new File(dir, name);
            // The plain path is tried first. The SAF folder is used only when the directory cannot
            // be made or the file cannot be opened.
            if (dir.isDirectory() || dir.mkdirs()) {
                try {
                    // The header goes into a missing or empty file only, once per day file.
                    boolean isNew = !file.exists() || file.length() == 0;
                    OutputStream out = new FileOutputStream(file, true);
                    if (isNew) {
                        out.write(header.getBytes(StandardCharsets.UTF_8));
                    }
                    return out;
                } catch (IOException e) {
                    // not writable through the plain path: try the SAF folder below
                }
            }
        }
        Uri folder = logFolder;
        Context ctx = context;
        if (folder == null || ctx == null) {
            return null;
        }
        // The cached document is reused for the same day. A new day, a failed creation or a file
        // deleted from outside triggers a fresh lookup.
        if (!name.equals(docName) || docFile == null || !docFile.exists()) {
            DocumentFile dir = logDir(ctx, folder);
            if (dir == null) {
                return null;
            }
            // Looking up first means the day's existing file is appended to rather than a second
            // one being created.
            docFile = dir.findFile(name);
            if (docFile == null) {
                docFile = dir.createFile("application/octet-stream", name);
            }
            docName = name;
            if (docFile == null) {
                return null;
            }
        }
        boolean isNew = docFile.length() == 0;
        // Mode "wa" opens for writing in append mode.
        OutputStream out = ctx.getContentResolver().openOutputStream(docFile.getUri(), "wa");
        if (out != null && isNew) {
            out.write(header.getBytes(StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The "Log" folder of the tree, or the tree itself when it already is that folder. */
    private static DocumentFile logDir(Context ctx, Uri folder) {
        DocumentFile root = DocumentFile.fromTreeUri(ctx, folder);
        // A tree that is itself named "Log" is used as is, so picking the Log folder does not nest
        // Log/Log.
        if (root == null || "Log".equals(root.getName())) {
            return root;
        }
        DocumentFile dir = root.findFile("Log");
        return dir != null ? dir : root.createDirectory("Log");
    }

    /** Deletes this logger's day files in path (and in the SAF log folder) older than pref_log_period days. */
    public static void deleteOldLogs(String path) {
        Context ctx = context;
        // Without a Context, the period defaults to 7 days.
        int days = ctx != null ? PreferenceManager.getDefaultSharedPreferences(ctx).getInt("pref_log_period", 7) : 7;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The limit is local midnight, `days` days back. With 7, running on day D deletes files
        // dated D-8 and earlier. D-7's midnight equals the limit and is kept.
        cal.add(Calendar.DAY_OF_MONTH, -days);
        final long limit = cal.getTimeInMillis();
        // Only "<8 digits>_<fileName>.log" names are matched. Quoting makes dots in the name
        // literal, and files of other names are left alone.
        final Pattern pattern = Pattern.compile("(\\d{8})_" + Pattern.quote(fileName) + "\\.log");
        final Uri folder = logFolder;
        // Runs on the writer thread, so deleting is ordered with writes and never races open().
        writer.execute(() -> {
            int count = 0;
            File[] files = path != null ? new File(path).listFiles() : null;
            if (files != null) {
                for (File f : files) {
                    if (isOld(pattern, f.getName(), limit) && f.delete()) count++;
                }
            }
            if (folder != null && ctx != null) {
                try {
                    DocumentFile dir = logDir(ctx, folder);
                    if (dir != null) {
                        for (DocumentFile f : dir.listFiles()) {
                            if (isOld(pattern, f.getName(), limit) && f.delete()) count++;
                        }
                    }
                } catch (SecurityException e) {
                    Log.e("Logger", "Log folder not accessible", e);
                }
            }
            if (debugLogging) {
                Log.v("Logger", "Deleted old log files: " + count);
            }
        });
    }

    private static boolean isOld(Pattern pattern, String name, long limit) {
        if (name == null) {
            return false;
        }
        Matcher m = pattern.matcher(name);
        if (!m.matches()) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            // With lenient parsing off, an impossible month or day is rejected instead of rolling
            // into the next month.
            format.setLenient(false);
            return format.parse(m.group(1)).getTime() < limit;
        } catch (ParseException e) {
            return false;
        }
    }

    /** One worker thread that runs posted tasks in order. */
    public static class ThreadQueue {
        private final HandlerThread thread;
        private final Handler handler;

        public ThreadQueue(String name) {
            thread = new HandlerThread(name);
            thread.start();
            // getLooper() blocks until the started thread has its looper, so start() must come
            // first.
            handler = new Handler(thread.getLooper());
        }

        public void postRunnable(Runnable runnable) {
            postRunnable(runnable, false);
        }

        /** With lastOne the queue quits once this task (and those before it) have run. */
        public void postRunnable(Runnable runnable, boolean lastOne) {
            handler.post(runnable);
            if (lastOne) {
                // quitSafely lets already queued tasks run, then stops. Later posts are dropped.
                thread.quitSafely();
            }
        }

        public void recycleQueue() {
            thread.quitSafely();
        }
    }
}
