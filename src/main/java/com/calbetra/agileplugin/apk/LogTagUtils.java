package com.calbetra.agileplugin.apk;

/**
 * Builds the log tags of the framework: every tag starts with "APlugin", the tag Logger uses
 * when none is given. Callers know it under several names; all of them give the same tag.
 */
public class LogTagUtils {
    private static final String PREFIX = "APlugin";

    public static String tag(String name) {
        return PREFIX + "." + name;
    }

    public static String tagFor(String name) {
        return tag(name);
    }

    public static String getTag(String name) {
        return tag(name);
    }

    public static String getLogTag(String name) {
        return tag(name);
    }

    public static String makeTag(String name) {
        return tag(name);
    }
}
