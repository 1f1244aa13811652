/*
 * Static wrapper over Android Log that writes every message under one tag and drops d, i, w and e
 * calls unless the shared debug flag, on by default, is set.
 */
package com.ali.ha.fulltrace.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "FTLogger";
    /**
     * Process-wide static flag read on each log call; setDebug changes it for all callers at once.
     */
    private static boolean isDebug = true;
    private static final boolean VERBOSE = false;

    private Logger() {
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        Logger.isDebug = isDebug;
    }


    /**
     * Joins the non-null arguments, each prefixed by "->"; for example d("load", "a", null, 3)
     * logs "load:->a->3".
     */
    private static String buildMessage(Object... argList) {
        // A null varargs array, as from passing null cast to Object[], yields an empty message
        // after the label and colon.
        if (argList != null) {
            StringBuilder tmp = new StringBuilder();

            for (Object obj : argList) {
                if (obj != null) {
                    tmp.append("->").append(obj.toString());
                }
            }
            return tmp.toString();
        } else {
            return "";
        }
    }

    public static void d(String label, Object... objects) {
        if (isDebug) {
            Log.d(TAG, label + ":" + buildMessage(objects));
        }
    }

    // Does not log the throwable.
    public static void logThrowable(Throwable e) {
    }

    public static void e(String label, Object... objects) {
        if (isDebug) {
            Log.e(TAG, label + ":" + buildMessage(objects));
        }
    }

    public static void i(String label, Object... objects) {
        if (isDebug) {
            Log.i(TAG, label + ":" + buildMessage(objects));
        }
    }

    public static void w(String label, Object... objects) {
        if (isDebug) {
            Log.w(TAG, label + ":" + buildMessage(objects));
        }

    }
}
