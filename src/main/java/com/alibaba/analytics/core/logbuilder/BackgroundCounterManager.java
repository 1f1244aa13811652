/*
 * Keeps two thread-safe counters, primary and secondary, that callers bump and read back, and
 * resets both to zero together with the recorded reset time. The single instance registers itself
 * for app status callbacks when it is built. Going to the background schedules the reset task
 * after five minutes. Coming back to the foreground before it runs cancels it, so counting goes
 * on.
 */
package com.alibaba.analytics.core.logbuilder;

import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.TaskExecutor;
import com.alibaba.appmonitor.delegate.BackgroundTrigger;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundCounterManager implements BackgroundTrigger.AppStatusCallback {

    /**
     * 单例
     */
    private static BackgroundCounterManager instance = new BackgroundCounterManager();
    /**
     * 定时任务,定时器执行完 后,重置count
     */
    private ScheduledFuture scheduledFuture = null;
    /**
     * 上次重置时间,仅仅记录初始化时间和reset时,其他地方不需要更改,不需要原子操作
     */
    private long lastResetTime = System.currentTimeMillis();
    /**
     * 重置时间间隔
     */
    private static long backgroundDelayMs = 5 * 60 * 1000;

    /**
     * primary计数器
     */
    private final AtomicInteger primaryCount = new AtomicInteger(0);

    /**
     * secondary计数器
     */
    private final AtomicInteger secondaryCount = new AtomicInteger(0);

    private BackgroundCounterManager() {
        lastResetTime = System.currentTimeMillis();
        // Registering here means the eagerly created singleton gets background and foreground
        // events from class load onward.
        BackgroundTrigger.registerCallback(this);
    }

    /**
     * 获取实例
     */
    public static BackgroundCounterManager getInstance() {
        return instance;
    }


    /**
     * 内部Runnable,用于reset count
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // Only this task and construction write lastResetTime, so plain field writes suffice.
            lastResetTime = System.currentTimeMillis();
            primaryCount.set(0);
            secondaryCount.set(0);

        }

    };


    /**
     * 获取上次重置时间
     */
    public long getLastResetTime() {
        return lastResetTime;
    }

    /**
     * 自增primary 数量
     */
    public long incrementPrimaryCount() {
        // The atomic increment gives each concurrent caller a distinct new value, such as 1, 2, 3
        // after a reset.
        return primaryCount.incrementAndGet();
    }

    /**
     * 自增secondary 数量
     */
    public long incrementSecondaryCount() {
        return secondaryCount.incrementAndGet();
    }


    @Override
    public void onBackground() {
        Logger.d();
        // The delay is 5 * 60 * 1000 = 300000 ms. The previous future is handed to the scheduler
        // along with the task.
        scheduledFuture = TaskExecutor.getInstance().schedule(
                scheduledFuture, resetTask, backgroundDelayMs);

    }

    @Override
    public void onForeground() {
        // The future is null until the first background event. A reset that already ran is left as
        // it is.
        if (scheduledFuture != null) {
            if (!scheduledFuture.isDone()) {
                scheduledFuture.cancel(true);
            }
        }

    }

}
