/*
 * Reads and writes string values in the app-private shared preferences file PREFS_NAME.
 * getPreference yields "" for a null context, an empty key or an absent key, and savePreference
 * does nothing for a null context.
 */
package com.alibaba.cloudgame.patch;

import android.content.Context;
import android.text.TextUtils;

public class PrefUtils {

    public static final String UUID_KEY = "UUID_FOR_UTDID";
    private static final String PREFS_NAME = "NAME_ACG_PAAS";


    public static String getPreference(Context context, String key) {
        String value = "";
        if (context != null && context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) != null && !TextUtils.isEmpty(key)) {
            value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
        }
        return value;
    }

    public static void savePreference(Context context, String key, String value) {
        if (context != null) {
            // apply updates the in-memory copy at once and writes to disk asynchronously, so a
            // following getPreference already sees the new value.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }
}
