package com.taobao.monitor.impl.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The monitor's own worker thread, for work kept off the main thread.
 */
public class MonitorExecutors {
    private static final MonitorExecutors INSTANCE = new MonitorExecutors();

    private final Handler handler;

    private MonitorExecutors() {
        HandlerThread thread = new HandlerThread("APM-Monitor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static MonitorExecutors instance() {
        return INSTANCE;
    }

    public Handler handler() {
        return handler;
    }
}
