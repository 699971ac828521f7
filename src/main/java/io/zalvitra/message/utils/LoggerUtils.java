/*
 * Static helpers that build a "Zalvitra."-prefixed tag from a class's simple name and pass
 * messages straight to android.util.Log at each level.
 */
package io.zalvitra.message.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with one tag format for the whole SDK.
 */
public final class LoggerUtils {

    /**
     * For example, ApiClient gets the tag "Zalvitra.ApiClient".
     */
    public static String getTag(Class<?> type) {
        return "Zalvitra." + type.getSimpleName();
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Passes the throwable so that Log appends its stack trace.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
