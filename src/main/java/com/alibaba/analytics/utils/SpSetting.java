package com.alibaba.analytics.utils;

import android.content.Context;

/**
 * Settings of the analytics core kept in the shared preferences file "ut_setting".
 */
public class SpSetting {

    public static final String FILE_NAME = "ut_setting";

    public static String get(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
