package com.privolor.keyboard.theme.utils;

import android.util.Log;

/**
 * Reports handled errors and notable messages to the log.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void logException(Throwable e) {
        // Logged at error level with its stack trace.
        Log.e(TAG, "handled exception", e);
    }

    public static void log(String tag, String message) {
        // Logged at warning level under the caller's tag.
        Log.w(tag, message);
    }
}
