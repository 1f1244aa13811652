/*
 * Static logging front for the monitor. The d, i, w and e methods write to the Android log under
 * one tag, but only while the flag set by setDebug is on, and each non-null argument is appended
 * to the message after an arrow.
 */
package com.taobao.monitor.logger;

import android.util.Log;

public class ApmLogger {

    private static final String TAG = "APMLogger";

    private static final boolean FORCE_DEBUG = false;

    private static boolean isDebug = false;

    /**
     * The private constructor keeps the class usable only through its static methods.
     */
    private ApmLogger(){

    }

    /**
     * Null arguments are skipped and a null array yields an empty string; for example, arguments
     * (1, null, "x") give "->1->x".
     */
    private static String joinArgs(Object... args){
        if(args!=null){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                if(args[i]!=null){
                    sb.append("->").append(args[i].toString());
                }
            }
            return sb.toString();
        }
        return "";
    }

    public static void logException(Throwable e){
        if(!isDebug && !FORCE_DEBUG)
            return;
    }

    public static void d(String message,Object... args){
        if(isDebug)
            Log.d(TAG,message+":"+joinArgs(args));
    }

    public static void e(String message,Object... args){
        if(isDebug)
            Log.e(TAG,message+":"+joinArgs(args));
    }

    public static void i(String message,Object... args){
        if(isDebug)
            Log.i(TAG,message+":"+joinArgs(args));
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void w(String message,Object... args){
        if(isDebug)
            Log.w(TAG,message+":"+joinArgs(args));
    }
}
