/*
 * init installs the one shared instance as the default handler of all threads. A crash is logged
 * first, on the crashing thread, and then passed to the earlier handler.
 */
package com.almetix.iapppdf.company.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a file in the viewer's log folder, then
 * hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler previous;
    private String logDir;
    private String prefix;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** Installs this handler; logs go to logDir, in files named prefix + time + ".log". */
    public void init(Context context, String logDir, String prefix) {
        this.logDir = logDir;
        this.prefix = prefix == null ? "" : prefix;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would save this handler as its own previous one, and
        // uncaughtException would call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(logDir);
            // If the folder cannot be made, the writer throws and the catch logs it.
            dir.mkdirs();
            // Names have second resolution, such as crash-20240501-080910.log for the prefix
            // crash-; a second crash in the same second overwrites that file.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, prefix + time + ".log")))) {
                out.println("thread: " + thread.getName());
                ex.printStackTrace(out);
            }
        } catch (Exception e) {
            Log.e(TAG, "could not write crash log: " + e);
        }
        // Runs even when writing failed, so no crash is lost.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
