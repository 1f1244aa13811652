package com.ali.ha.fulltrace;

/**
 * Time source of the full-trace events (wall-clock milliseconds).
 */
public class Clock {
    private Clock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
