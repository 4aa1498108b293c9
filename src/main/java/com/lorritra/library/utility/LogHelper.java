/*
 * Builds one "Class.method: message" line and always sends it to the error log. The same line goes
 * to the file only when saving is asked and CommonHelper gives a storage path.
 */
package com.lorritra.library.utility;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a message to the log and, when asked, appends it to log.txt under the external storage.
 */
public class LogHelper {
    private static final String TAG = "LogHelper";

    public static void exportLog(String className, String methodName, String message, boolean saveToFile) {
        String line = className + "." + methodName + ": " + message;
        Log.e(TAG, line);
        // A null or empty storage path skips the file, so new File is never built from a missing
        // location.
        if (!saveToFile || StringHelper.isNullOrEmpty(CommonHelper.getExternalStoragePath()))
            return;
        File file = new File(CommonHelper.getExternalStoragePath(), "log.txt");
        // Append mode keeps earlier lines, and the writer is closed even when write throws; such a
        // failure only reaches the log.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(DateTimeHelper.formatDate("yyyy-MM-dd HH:mm:ss", new java.util.Date()) + " " + line + "\r\n");
        } catch (IOException e) {
            Log.e(TAG, "write log failed", e);
        }
    }
}
