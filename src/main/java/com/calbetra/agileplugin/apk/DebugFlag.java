/*
 * Holds a process-wide debug switch in a static field; it stays false until setDebugMode is
 * called.
 */
package com.calbetra.agileplugin.apk;

/**
 * 调试开关
 */
public class DebugFlag {
    private static boolean sDebugMode;

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }
}
