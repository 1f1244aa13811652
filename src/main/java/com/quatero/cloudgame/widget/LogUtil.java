/*
 * Wraps android.util.Log at five levels and substitutes the shared tag cg_cloudgame whenever the
 * caller's tag is null or empty.
 */
package com.quatero.cloudgame.widget;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    public static final String TAG = "cg_cloudgame";

    public static void logd(String tag, String msg) {
        Log.d(TextUtils.isEmpty(tag) ? TAG : tag, msg);
    }

    public static void logi(String tag, String msg) {
        Log.i(TextUtils.isEmpty(tag) ? TAG : tag, msg);
    }

    public static void logv(String tag, String msg) {
        Log.v(TextUtils.isEmpty(tag) ? TAG : tag, msg);
    }

    public static void logw(String tag, String msg) {
        Log.w(TextUtils.isEmpty(tag) ? TAG : tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(TextUtils.isEmpty(tag) ? TAG : tag, msg);
    }
}
