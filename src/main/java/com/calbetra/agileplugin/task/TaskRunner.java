package com.calbetra.agileplugin.task;

import java.util.concurrent.TimeUnit;

/**
 * Runs network work on the background pool after a delay in milliseconds.
 */
public class TaskRunner {
    public static void run(final Runnable runnable, final int delayMillis) {
        TaskExecutor.getNetworkThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
                runnable.run();
            }
        });
    }
}
