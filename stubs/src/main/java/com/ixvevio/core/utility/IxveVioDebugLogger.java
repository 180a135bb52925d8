/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.utility;

import android.util.Log;

/**
 * Writes exceptions, lines and errors to android.util.Log.
 */
public final class IxveVioDebugLogger {
    private static final String TAG = "IxveVio";
    private static final IxveVioDebugLogger INSTANCE = new IxveVioDebugLogger();

    public static IxveVioDebugLogger instance() {
        return INSTANCE;
    }

    public void handleException(Exception exception) {
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }

    public void writeLine(String tag, String message) {
        Log.d(tag, message);
    }

    public void logError(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
