package com.alibaba.cloudgame.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SDK settings kept in the preferences file that the Flutter PaaS channel writes
 * (flutterkit PrefsHelper: "env_android"), so the environment chosen there reaches the SDK.
 * A null context or an empty key reads the default and writes nothing.
 */
public class StorageTools {
    public static final String PREFS_NAME = "cloudgame_demo";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(Context context, String key, String value) {
        SharedPreferences sp = getSharedPreferences(context);
        if (sp != null && !TextUtils.isEmpty(key)) {
            sp.edit().putString(key, value).commit();
        }
    }

    public static String getPreference(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        if (sp != null && !TextUtils.isEmpty(key)) {
            return sp.getString(key, "");
        }
        return "";
    }

    /**
     * Returns 0 when nothing is stored.
     */
    public static int getPreferenceInt(Context context, String key) {
        return getPreferenceInt(context, key, 0);
    }

    public static int getPreferenceInt(Context context, String key, int defaultValue) {
        SharedPreferences sp = getSharedPreferences(context);
        if (sp != null && !TextUtils.isEmpty(key)) {
            return sp.getInt(key, defaultValue);
        }
        return defaultValue;
    }
}
