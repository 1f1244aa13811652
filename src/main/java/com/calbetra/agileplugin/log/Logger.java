/*
 * Static logging front end that forwards to an installed LogCallback. Debug and warn calls are
 * dropped while no callback is set, but error calls fall back to android.util.Log.e so they still
 * reach logcat. The forms without a tag use the fixed tag APlugin, and the warn, error and debug
 * names delegate to w, e and d.
 */
package com.calbetra.agileplugin.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "APlugin";
    private static LogCallback logger;

    /**
     * Not synchronized. Passing null turns debug and warn output off again and sends errors back
     * to Log.e.
     */
    public static void setLogger(LogCallback l) {
        logger = l;
    }

    public static void d(String tag , String message , Throwable e) {
        if(logger != null ) {
            logger.d(tag , message , e);
        }
    }

    public static void w(String tag , String message , Throwable e) {
        if(logger != null ) {
            logger.w(tag , message , e);
        }
    }

    public static void e(String tag , String message , Throwable e) {
        // This is the only kind of call that writes output without a callback; the d and w
        // overloads have no fallback.
        if(logger == null) {
            Log.e(tag, message, e);
        }
        else {
            logger.e(tag , message , e);
        }
    }
 // warn level
    public static void warn(String message){
        if(logger != null ) {
            logger.w(TAG , message);
        }
    }
    public static void w(String tag , String message){
        if(logger != null ) {
            logger.w(tag , message);
        }
    }

    public static void d(String message){
        if(logger != null ) {
            logger.d(TAG , message);
        }
    }

    public static void e(String message){
        if(logger == null) {
            Log.e(TAG, message);
        }
        else {
            logger.e(TAG , message);
        }
    }

    public static void e(String tag , String message){
        if(logger == null) {
            Log.e(tag, message);
        }
        else {
            logger.e(tag , message );
        }
    }

    public static void d(String tag , String message){
        if(logger != null ) {
            logger.d(tag , message);
        }
    }

    // error and debug are the names most callers use for e and d
    public static void error(String message) {
        e(message);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        e(tag, message, e);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }


}
