package com.taobao.monitor.common.util;

/**
 * Time source of the monitor (wall-clock milliseconds).
 */
public class Clock {
    private Clock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
