package com.alibaba.analytics.utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One background thread for the delayed work of the analytics core (database closing, stores,
 * uploads).
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AnalyticsTask");
            t.setDaemon(true);
            return t;
        }
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * Runs the task after delayMs. A previous future that is still pending is cancelled first, so
     * passing the last result back keeps only the newest run.
     */
    public ScheduledFuture schedule(ScheduledFuture previous, Runnable task, long delayMs) {
        if (previous != null && !previous.isDone()) {
            previous.cancel(false);
        }
        return executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
