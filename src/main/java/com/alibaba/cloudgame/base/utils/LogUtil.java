package com.alibaba.cloudgame.base.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log helper of the cloud-game SDK. An empty tag falls back to the SDK tag.
 */
public class LogUtil {
    private static final String TAG = "CGPaaS";

    public static void d(String tag, String msg) {
        Log.d(TextUtils.isEmpty(tag) ? TAG : tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TextUtils.isEmpty(tag) ? TAG : tag, String.valueOf(msg));
    }
}
