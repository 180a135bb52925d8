/*
 * Stand-in for the maker's core library (com.ixvevio.core), which no registry serves: only the
 * members this library calls, written from their callers.
 */
package com.ixvevio.core.utility;

import android.util.Log;

/**
 * Writes to android.util.Log and never throws.
 */
public final class IxveVioDebugLogger {
    private static final String TAG = "IxveVio";
    private static final IxveVioDebugLogger INSTANCE = new IxveVioDebugLogger();

    public static IxveVioDebugLogger instance() {
        return INSTANCE;
    }

    public void handleException(Exception exception) {
        try {
            Log.e(TAG, String.valueOf(exception.getMessage()), exception);
        } catch (RuntimeException ignored) {
        }
    }

    public void writeLine(String tag, String message) {
        try {
            Log.d(tag, message);
        } catch (RuntimeException ignored) {
        }
    }

    public void logError(String tag, String format, Object... args) {
        try {
            Log.e(tag, args.length == 0 ? format : String.format(format, args));
        } catch (RuntimeException ignored) {
        }
    }
}
