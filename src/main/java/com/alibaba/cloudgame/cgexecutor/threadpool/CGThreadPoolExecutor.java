/*
 * Adds a per-pool override of core size and keep-alive to ThreadPoolExecutor, active only when
 * ExecutorConfig.sFake is 2 and ExecutorUtils.isFake returns 2 for the pool's key. The
 * constructors differ only in the superclass constructor they call and in whether the key comes
 * from the thread factory or from ExecutorUtils.threadDefaultKey(). Each then runs init(), which
 * installs the looked-up values and lets idle core threads exit after the keep-alive. The setter
 * overrides keep those values in place for the pool's lifetime.
 */
package com.alibaba.cloudgame.cgexecutor.threadpool;

import com.alibaba.cloudgame.cgexecutor.config.CGThreadContext;
import com.alibaba.cloudgame.cgexecutor.config.ExecutorConfig;
import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 扩展ThreadPoolExecutor，避免相关线程池常驻问题
 */
public class CGThreadPoolExecutor extends ThreadPoolExecutor {
    /**
     * 2 means the ExecutorUtils values override callers; set to 1 when the global switch is not 2.
     */
    private final int fake;
    private final String name;
    public CGThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        // Both fields are assigned before init() because the setters it calls branch on fake and
        // read name.
        if (ExecutorConfig.sFake == 2) {
            this.name = ExecutorUtils.threadDefaultKey();
            this.fake = ExecutorUtils.isFake(name);
            init();
        } else {
            this.name = "";
            this.fake = 1;
        }
    }

    private void init() {
        if (fake == 2) {
            // The superclass already holds the keep-alive passed to the constructor; it is
            // replaced when it differs from the configured value, e.g. 60 SECONDS becomes a
            // configured 10000 ms.
            long originTime = getKeepAliveTime(TimeUnit.MILLISECONDS);
            long keepAliveTime = ExecutorUtils.getKeepAliveTime(name);
            if (originTime == 0 || originTime != keepAliveTime) {
                this.setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);
            }
            // Must follow the keep-alive step: the JDK refuses core-thread timeout while the
            // keep-alive is zero.
            this.allowCoreThreadTimeOut(true);
            int corePoolSize = ExecutorUtils.getCorePoolSize(name);
            // Zero or a negative result is treated as no configured size, leaving the
            // constructor's value.
            if (corePoolSize > 0) {
                this.setCorePoolSize(corePoolSize);
            }
            if (CGThreadContext.sDebug) {
                new StringBuilder("CGThreadPoolExecutor poolName=")
                        .append(name)
                        .append(" keepAliveTime=")
                        .append(keepAliveTime)
                        .append(" corePoolSize=")
                        .append(corePoolSize)
                        .toString();
            }
        }
    }

    @Override
    public void setCorePoolSize(int corePoolSize) {
        if (fake == 2) {
            int size = ExecutorUtils.getCorePoolSize(name);
            // A configured size above zero wins over the argument, so setCorePoolSize(16) on a
            // pool configured for 4 leaves 4 core threads.
            if (size > 0) {
                super.setCorePoolSize(size);
                return;
            }
        }
        super.setCorePoolSize(corePoolSize);
    }

    @Override
    public void setKeepAliveTime(long time, TimeUnit unit) {
        if (fake == 2) {
            long keepAliveTime = ExecutorUtils.getKeepAliveTime(name);
            // Times are compared in milliseconds; when they match, the caller's unit is kept,
            // otherwise the configured milliseconds replace both time and unit.
            if (unit.toMillis(time) != keepAliveTime) {
                unit = TimeUnit.MILLISECONDS;
                time = keepAliveTime;
            }
        }
        super.setKeepAliveTime(time, unit);
    }

    public CGThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        if (ExecutorConfig.sFake == 2) {
            // The key is taken from the thread factory rather than from the default key.
            this.name = ExecutorUtils.threadKeyByFactory(threadFactory);
            this.fake = ExecutorUtils.isFake(name);
            init();
        } else {
            this.name = "";
            this.fake = 1;
        }
    }

    public CGThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        if (ExecutorConfig.sFake == 2) {
            this.name = ExecutorUtils.threadDefaultKey();
            this.fake = ExecutorUtils.isFake(name);
            init();
        } else {
            this.name = "";
            this.fake = 1;
        }
    }

    public CGThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        if (ExecutorConfig.sFake == 2) {
            this.name = ExecutorUtils.threadKeyByFactory(threadFactory);
            this.fake = ExecutorUtils.isFake(name);
            init();
        } else {
            this.name = "";
            this.fake = 1;
        }
    }


}
