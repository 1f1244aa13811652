package com.taobao.downloader.util;

import android.util.Log;

/**
 * Log of the downloader. Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error. A line reads
 * "[seq] msg arg arg ...", where seq is the request's "queueSeq-reqSeq" (null outside a request)
 * and a Throwable among the args is logged with its stack trace.
 */
public class DLog {
    private static final String PREFIX = "Downloader.";
    private static final int LOG_LEVEL = 1;

    public static boolean isPrintLog(int level) {
        return level >= LOG_LEVEL;
    }

    public static void d(String tag, String msg, String seq, Object... args) {
        if (isPrintLog(1)) {
            Log.d(PREFIX + tag, format(msg, seq, args), findThrowable(args));
        }
    }

    public static void i(String tag, String msg, String seq, Object... args) {
        if (isPrintLog(2)) {
            Log.i(PREFIX + tag, format(msg, seq, args), findThrowable(args));
        }
    }

    public static void w(String tag, String msg, String seq, Object... args) {
        if (isPrintLog(3)) {
            Log.w(PREFIX + tag, format(msg, seq, args), findThrowable(args));
        }
    }

    public static void e(String tag, String msg, String seq, Object... args) {
        if (isPrintLog(4)) {
            Log.e(PREFIX + tag, format(msg, seq, args), findThrowable(args));
        }
    }

    private static String format(String msg, String seq, Object... args) {
        StringBuilder sb = new StringBuilder();
        if (seq != null) {
            sb.append('[').append(seq).append("] ");
        }
        sb.append(msg);
        if (args != null) {
            for (Object arg : args) {
                if (!(arg instanceof Throwable)) {
                    sb.append(' ').append(arg);
                }
            }
        }
        return sb.toString();
    }

    private static Throwable findThrowable(Object... args) {
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Throwable) {
                    return (Throwable) arg;
                }
            }
        }
        return null;
    }
}
