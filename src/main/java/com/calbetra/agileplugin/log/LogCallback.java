package com.calbetra.agileplugin.log;

/**
 * Receives the framework's log output once set with Logger.setLogger.
 */
public interface LogCallback {
    void d(String tag, String message);

    void d(String tag, String message, Throwable e);

    void w(String tag, String message);

    void w(String tag, String message, Throwable e);

    void e(String tag, String message);

    void e(String tag, String message, Throwable e);
}
