/*
 * Catches exceptions that no thread handles. getInstance gives one shared handler, and init must
 * run first, since only init records the context and installs the handler as the process-wide
 * default. On a crash, uncaughtException may write a log file under the app's files directory,
 * then passes the same thread and exception to whichever default handler was set before init, so
 * that handler still runs.
 */
package com.lorritra.library.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default uncaught-exception handler. It optionally writes the stack trace to
 * filesDir/crash/crash_yyyyMMdd_HHmmss_SSS.log and then hands the exception to the handler that
 * was installed before it.
 */
public class UnknownException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UnknownException";
    private static UnknownException instance;
    private Context context;
    private boolean saveToFile;
    private Thread.UncaughtExceptionHandler previousHandler;

    private UnknownException() {
    }

    public static synchronized UnknownException getInstance() {
        if (instance == null) instance = new UnknownException();
        return instance;
    }

    public void init(Context context, boolean saveToFile) {
        // The application context is kept because this handler lives as long as the process and
        // should not hold an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.saveToFile = saveToFile;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain the handler to itself.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (saveToFile) {
            try {
                // A failure while writing is caught and logged, so it cannot stop the hand-off to
                // the earlier handler below.
                writeLog(thread, ex);
            } catch (Throwable t) {
                Log.e(TAG, "writing crash log failed", t);
            }
        }
        if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
        else ex.printStackTrace();
    }

    private void writeLog(Thread thread, Throwable ex) throws Exception {
        File dir = new File(context.getFilesDir(), "crash");
        // When the folder cannot be made, no log is written and no error is raised.
        if (!dir.exists() && !dir.mkdirs()) return;
        // Locale.US keeps the file name in ASCII digits whatever the device locale is.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
        try {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}
