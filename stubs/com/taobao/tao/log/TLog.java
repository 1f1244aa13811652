/*
 * Stand-in for the TLog SDK's TLog (not served by any registry): error lines go to Logcat.
 */
package com.taobao.tao.log;

import android.util.Log;

public class TLog {
    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }
}
