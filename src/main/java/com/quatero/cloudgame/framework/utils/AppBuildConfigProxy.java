/*
 * Reads boolean constants from the host application's generated BuildConfig class by reflection,
 * so this module compiles without that class. init fills the two static flags once; until it runs
 * they stay false, and the getters only return the stored values.
 */
package com.quatero.cloudgame.framework.utils;

import android.util.Log;

import java.lang.reflect.Field;

public class AppBuildConfigProxy {
    public static final String CLASS_NAME = "com.alibaba.cg.boyu.BuildConfig";

    public static boolean isAgilePluginMode = false;
    public static boolean isDebuggable = false;

    /**
     * Any failure, such as a missing class or field, a non-boolean value or an instance field read
     * with a null receiver, is printed and reported as false.
     */
    public static boolean getValue(String name) {
        boolean result = false;
        try {
            Class<?> buildConfigClass = Class.forName(CLASS_NAME);
            Field fieldClass = buildConfigClass.getDeclaredField(name);
            fieldClass.setAccessible(true);
            result = (boolean)fieldClass.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void init() {
        isAgilePluginMode = getValue("isAgilePluginMode");
        isDebuggable = getValue("DEBUG");
        Log.d("QW.Config", "isAgilePluginMode=" + isAgilePluginMode + " isDebuggable=" + isDebuggable);
    }

    public static boolean isAgilePluginMode() {
        return isAgilePluginMode;
    }

    public static boolean isDebuggable() {
        return isDebuggable;
    }
}
