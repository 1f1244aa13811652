/*
 * Writes all output under the tag DeviceSdk, putting the caller's tag at the start of the message
 * text.
 */
package app.device.util;

import android.util.Log;

/**
 * Log output of the device SDK, under one tag.
 */
public class Logger {

    private static final String TAG = "DeviceSdk";

    public static boolean isDebug() {
        // Android's default level hides DEBUG until the tag's log level is raised through a system
        // property.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + " " + msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        Log.w(TAG, tag + " " + msg, e);
    }
}
