/*
 * Thin static wrappers over android.util.Log that send tagged messages to logcat at debug, warning
 * or error level.
 */
package io.presage.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
