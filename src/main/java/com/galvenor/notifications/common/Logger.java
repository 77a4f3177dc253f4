/*
 * Sends verbose, warning and error messages to android.util.Log only while one static flag is
 * true. The flag starts false and is shared by all callers.
 */
package com.galvenor.notifications.common;

import android.util.Log;

/**
 * The logger class for all logging calls within the lib
 *
 */
public class Logger {

    private static boolean debuggable = false;

    public static void log(String tag, String text) {
        if (debuggable)
            Log.v(tag, text);
    }

    public static void warning(String tag, String text) {
        if (debuggable)
            Log.w(tag, text);
    }

    public static void error(String tag, String text) {
        if (debuggable)
            Log.e(tag, text);
    }

    public static void setDebuggable(boolean debuggable) {
        Logger.debuggable = debuggable;
    }
}
