/*
 * Writes the app's log lines to logcat. Each name the code calls logs under the given tag;
 * exceptions are logged with their stack trace.
 */
package com.jalnoria.eber.driver.utils;

import android.util.Log;

public class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void printLog(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void handleException(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
