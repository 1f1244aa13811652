package com.ta.utdid2.android.utils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties. android.os.SystemProperties is hidden, so it is reached by
 * reflection; any failure gives the default.
 */
public class SystemProperties {

    public static String get(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
