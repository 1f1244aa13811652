package com.alibaba.analytics.utils;

import android.util.Log;

/**
 * Log output of the analytics core. The Object... forms take key/value pairs and print them as
 * "key:value" after the tag.
 */
public class Logger {

    private static final String TAG = "Analytics";

    /**
     * Logs the name of the calling method.
     */
    public static void d() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        Log.d(TAG, stack.length > 3 ? stack[3].getClassName() + "." + stack[3].getMethodName() : "");
    }

    public static void d(String tag, Object... kv) {
        Log.d(TAG, format(tag, kv));
    }

    public static void w(String tag, Object... kv) {
        Throwable e = kv != null && kv.length > 0 && kv[kv.length - 1] instanceof Throwable
                ? (Throwable) kv[kv.length - 1] : null;
        Log.w(TAG, format(tag, kv), e);
    }

    private static String format(String tag, Object... kv) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag);
        if (kv != null) {
            for (int i = 0; i < kv.length; i += 2) {
                sb.append(' ').append(kv[i]);
                if (i + 1 < kv.length) {
                    sb.append(':').append(kv[i + 1]);
                }
            }
        }
        return sb.toString();
    }
}
