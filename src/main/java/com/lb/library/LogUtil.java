/*
 * Sends debug and error messages to the Android log, and every call does nothing while the enabled
 * switch is off.
 */
package com.lb.library;

import android.util.Log;

public class LogUtil {

    /**
     * Logging switch; MyApplication turns it off.
     */
    public static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, Throwable e) {
        if (enabled) {
            // getMessage may be null, so valueOf logs "null" for it while the throwable still
            // supplies the stack trace.
            Log.e(tag, String.valueOf(e.getMessage()), e);
        }
    }
}
