package com.lib.logger;

import android.content.Context;

/**
 * Uncaught-exception handler that writes the crash to the log file, then hands it on to the
 * handler that was the default before it.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final String packageName;

    private ExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
        this.packageName = context.getPackageName();
    }

    public static Thread.UncaughtExceptionHandler inContext(Context context) {
        // Captures whatever default handler exists at this moment. Install this after any handler
        // it should chain to.
        return new ExceptionHandler(context, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Written and awaited (up to 3 s) before handing on, since the previous handler normally
        // ends the process.
        Logger.writeNow("ExceptionHandler", "Uncaught exception in " + packageName + ", thread " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            // With nothing to chain to, the process is ended here with exit code 10, so it does
            // not keep running after the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
