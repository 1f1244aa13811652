/*
 * Reads one entry of the app's own manifest meta-data through the PackageManager and returns it as
 * text.
 */
package com.alibaba.analytics.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppInfoUtil {

    /**
     * A value of the app's manifest meta-data, or null when it is absent or unreadable.
     */
    public static String getString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(key);
                // String.valueOf lets non-string meta-data, such as an integer or a boolean, come
                // back as its text form.
                return value == null ? null : String.valueOf(value);
            }
        } catch (Throwable e) {
            // A lookup failure is logged with the key and falls through to null.
            Logger.w("AppInfoUtil", "key", key, e);
        }
        return null;
    }
}
