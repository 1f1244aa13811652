/*
 * Tracks the app going to and leaving the background. start flags the app as in background, sends
 * event 1 and schedules two delayed tasks on the tracker's handler. stop clears both background
 * flags, sends event 2 and cancels those tasks. The shared isRunning flag keeps a task that still
 * fires after stop from acting.
 */
package com.taobao.monitor.impl.data.lifecycle;

import com.taobao.application.common.IApmEventListener;
import com.taobao.application.common.impl.ActivityTracker;
import com.taobao.application.common.lifecycle.BackgroundStateWriter;
import com.taobao.application.common.lifecycle.AppLifecycleMonitor;

class ForegroundTaskScheduler {

    /**
     * Five minutes: once this long has passed after start, the app is flagged as fully in
     * background.
     */
    private final static long LONG_DELAY_MS = 5 * 60 * 1000;

    /**
     * Ten seconds after start, event 50 is sent.
     */
    private final static long SHORT_DELAY_MS = 10 * 1000;

    private final BackgroundStateWriter backgroundStateWriter = new BackgroundStateWriter();

    private final AppLifecycleMonitor monitor = new AppLifecycleMonitor();

    private final IApmEventListener eventListener = ActivityTracker.instance().getApmEventListener();

    void stop() {
        isRunning = false;
        backgroundStateWriter.setInBackground(false);
        backgroundStateWriter.setFullInBackground(false);
        eventListener.notifyEvent(2);
        // removeCallbacks drops every pending post of the runnable, so tasks posted by repeated
        // start calls are all cancelled.
        ActivityTracker.instance().getHandler().removeCallbacks(longDelayTask);
        ActivityTracker.instance().getHandler().removeCallbacks(shortDelayTask);
    }

    void start() {
        isRunning = true;
        backgroundStateWriter.setInBackground(true);
        eventListener.notifyEvent(1);
        ActivityTracker.instance().getHandler().postDelayed(longDelayTask, LONG_DELAY_MS);
        ActivityTracker.instance().getHandler().postDelayed(shortDelayTask, SHORT_DELAY_MS);
    }

    private boolean isRunning = false;

    private final Runnable longDelayTask = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                backgroundStateWriter.setFullInBackground(true);
            }
        }
    };

    private final Runnable shortDelayTask = new Runnable() {
        @Override
        public void run() {
            if (isRunning) {
                eventListener.notifyEvent(50);
            }
        }
    };

}
