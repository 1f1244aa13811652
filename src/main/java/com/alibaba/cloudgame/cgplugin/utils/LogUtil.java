/*
 * Wraps Android logging under a default "CGPlugin" tag, with one global switch. isLog gates only i
 * and d. The methods e, tloge, printError and printExcepton always log, and printExcepton writes a
 * warning under its own tag.
 */
package com.alibaba.cloudgame.cgplugin.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "CGPlugin";
    /**
     * The field is public and mutable, so callers can set it directly as well as through
     * setLogEnabled.
     */
    public static boolean isLog = true;

    // Enable or disable logging.
    public static void setLogEnabled(boolean enabled) {
        isLog = enabled;
    }

    public static void tloge(String tag, String s) {
        e(tag, s);
    }

    public static void i(String tag, String s) {
        if (isLog) {
            Log.i(tag, s);
        }
    }

    public static void d(String s) {
        d(TAG, s);
    }

    public static void d(String tag, String s) {
        if (isLog) {
            Log.d(tag, s);
        }
    }

    public static void e(String s) {
        e(TAG, s);
    }

    public static void e(String tag, String s) {
        Log.e(tag, s);
    }

    public static void printError(Exception e) {
        Log.e(TAG, "printError:" + Log.getStackTraceString(e));
    }

    public static void printExcepton(Throwable tr) {
        Log.w("QWException", Log.getStackTraceString(tr));
    }
}
