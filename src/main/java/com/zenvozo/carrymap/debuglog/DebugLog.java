/*
 * Two thin wrappers over android.util.Log share one tag. A synchronized appender stamps each
 * message with the time and adds it as one line to debug.log in the app's private files folder.
 */
package com.zenvozo.carrymap.debuglog;

import android.util.Log;

import com.zenvozo.ade.core.ADE;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug output: to the system log, and lines appended to a log file in the app's files folder.
 */
public class DebugLog {

    private static final String TAG = "CarryMap";
    private static final String FILE_NAME = "debug.log";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static synchronized void loginInFile(String message) {
        try {
            File file = new File(ADE.getContext().getFilesDir(), FILE_NAME);
            // The US locale keeps the digits of the stamp independent of the device language.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Opening in append mode keeps earlier lines. The writer is closed even when the write
            // fails.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time + " " + message + "\n");
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot write the debug log", e);
        }
    }
}
