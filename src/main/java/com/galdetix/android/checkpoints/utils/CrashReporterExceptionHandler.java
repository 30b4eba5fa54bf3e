/*
 * Installed as the default uncaught exception handler, it writes each crash to its own text file
 * named after the crash time. The file holds the build version, the thread name, the time and the
 * stack trace, and the exception then goes on to the handler that was default when this object was
 * built.
 */
package com.galdetix.android.checkpoints.utils;

import android.util.Log;

import com.galdetix.android.checkpoints.plugin.BuildConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception to a new file in the Crash Logs folder, then hands it on to the
 * handler that was installed before this one.
 */
public class CrashReporterExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashReporter";
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporterExceptionHandler() {
        // Captures whichever handler is default at this moment, so this object must be created
        // before it is set as the default; if created afterwards, it would capture itself and call
        // itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String dateTime = CheckPointUtils.getDateTime();
        File crashFile = new File(CheckPointUtils.getCrashDir(),
                "crash_" + dateTime.replace(" ", "_") + ".txt");
        // A failed write is only logged, and the exception still reaches the previous handler.
        try (PrintWriter writer = new PrintWriter(new FileWriter(crashFile))) {
            writer.println("Version: " + BuildConfig.VERSION_NAME);
            writer.println("Thread: " + thread.getName());
            writer.println("Time: " + dateTime);
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            Log.e(TAG, "could not write crash log", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
