/*
 * Wraps one lazily opened private SharedPreferences file in static helpers that save and read
 * strings, ints, longs and booleans. Every helper first calls setSharedPreferences, so the first
 * call that passes a non-null Context opens the file. All later calls reuse that instance whatever
 * Context they pass. Until then, saves do nothing and reads return their fallback.
 */
package com.quatero.cloudgame.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class StorageTools {
    /**
     * Shared by every helper. It stays null until a non-null Context arrives and is never reset
     * once set.
     */
    public static SharedPreferences sSharedPreferences = null;

    public static final String CLOUDGAME_ANDROID = "cloudgame_boyu";

    /**
     * Opens the file only once. A null Context, or any call after the first successful one, leaves
     * the field unchanged.
     */
    public static void setSharedPreferences(Context context) {
        if (sSharedPreferences == null && context != null) {
            sSharedPreferences = context.getSharedPreferences(CLOUDGAME_ANDROID, Context.MODE_PRIVATE);
        }
    }


    /**
     * Returns the cached instance without touching the Context. It can still return null when
     * nothing has been opened yet and context is null.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (sSharedPreferences != null) {
            return sSharedPreferences;
        }
        setSharedPreferences(context);
        return sSharedPreferences;
    }

    /**
     * commit() writes synchronously and its success flag is discarded, so a failed write goes
     * unreported. Unlike the readers, this method does not check the key.
     */
    public static void savePreference(Context context, String key, String value) {
        setSharedPreferences(context);
        if (null != sSharedPreferences) {
            sSharedPreferences.edit().putString(key, value).commit();
        }
    }

    /**
     * Returns an empty string when the file is unavailable, the key is empty or the key is absent;
     * for example, getPreference(null, "guid") before any initialisation gives "".
     */
    public static String getPreference(Context context, String key) {
        setSharedPreferences(context);
        if (null != sSharedPreferences && !TextUtils.isEmpty(key)) {
            return sSharedPreferences.getString(key, "");
        }
        return "";
    }

    public static void savePreferenceInt(Context context, String key, int value) {
        setSharedPreferences(context);
        if (null != sSharedPreferences) {
            sSharedPreferences.edit().putInt(key, value).commit();
        }
    }

    /**
     * The int, long and boolean readers use the same guard: defaultValue comes back when the store
     * is unopened or the key is empty, so getPreferenceInt(null, "env_android", 0) before
     * initialisation returns 0.
     */
    public static int getPreferenceInt(Context context, String key, int defaultValue) {
        setSharedPreferences(context);
        if (null != sSharedPreferences && !TextUtils.isEmpty(key)) {
            return sSharedPreferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static void savePreferenceLong(Context context, String key, long value) {
        setSharedPreferences(context);
        if (null != sSharedPreferences) {
            sSharedPreferences.edit().putLong(key, value).commit();
        }
    }

    public static long getPreferenceLong(Context context, String key, long defaultValue) {
        setSharedPreferences(context);
        if (null != sSharedPreferences && !TextUtils.isEmpty(key)) {
            return sSharedPreferences.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static void savePreferenceBoolean(Context context, String key, boolean value) {
        setSharedPreferences(context);
        if (null != sSharedPreferences) {
            sSharedPreferences.edit().putBoolean(key, value).commit();
        }
    }

    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultValue) {
        setSharedPreferences(context);
        if (null != sSharedPreferences && !TextUtils.isEmpty(key)) {
            return sSharedPreferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }
}
