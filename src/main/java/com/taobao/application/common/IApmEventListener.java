package com.taobao.application.common;

/**
 * Hears APM events by code (1 to background, 2 to foreground, 50 ten seconds in background).
 */
public interface IApmEventListener {
    void notifyEvent(int event);
}
