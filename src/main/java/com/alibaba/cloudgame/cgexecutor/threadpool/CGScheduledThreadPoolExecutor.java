/*
 * Extends the JDK scheduled executor so that, when the global ExecutorConfig.sFake switch is 2, a
 * pool can take its core size and keep-alive from ExecutorUtils instead of from its caller. Each
 * constructor works out a key for the pool, asks ExecutorUtils.isFake about it, stores both
 * results and then calls init(). When that result is 2, init() applies the looked-up settings and
 * lets core threads time out, and the two setter overrides keep enforcing those settings later;
 * otherwise both setters pass their arguments straight through.
 */
package com.alibaba.cloudgame.cgexecutor.threadpool;

import com.alibaba.cloudgame.cgexecutor.config.CGThreadContext;
import com.alibaba.cloudgame.cgexecutor.config.ExecutorConfig;
import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 扩展ScheduledThreadPoolExecutor，避免相关线程池常驻问题
 */
public class CGScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    /**
     * 2 turns on the ExecutorUtils overrides for this pool; set to 1 whenever the global switch is
     * not 2.
     */
    private final int fake;
    private final String name;

    public CGScheduledThreadPoolExecutor(final int corePoolSize) {
        super(corePoolSize);
        // name and fake must be assigned before init(), because init() calls the overridden
        // setters, which read them.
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
            long keepAliveTime = ExecutorUtils.getKeepAliveTime(name);
            long originTime = getKeepAliveTime(TimeUnit.MILLISECONDS);
            // The configured keep-alive goes in before allowCoreThreadTimeOut(true), which the JDK
            // rejects with IllegalArgumentException while the keep-alive is zero.
            if (originTime == 0 || originTime != keepAliveTime) {
                this.setKeepAliveTime(keepAliveTime, TimeUnit.MILLISECONDS);
            }
            this.allowCoreThreadTimeOut(true);
            int corePoolSize = ExecutorUtils.getCorePoolSize(name);
            // A configured size of zero or less counts as unset, so the constructor's corePoolSize
            // stays.
            if (corePoolSize > 0) {
                this.setCorePoolSize(corePoolSize);
            }
            if (CGThreadContext.sDebug) {
                new StringBuilder("CGScheduledThreadPoolExecutor poolName=")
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
        // With a configured size above zero the argument is ignored: a caller asking for 8 on a
        // pool configured for 2 still gets 2.
        if (fake == 2) {
            int size = ExecutorUtils.getCorePoolSize(name);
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
            // Compared in milliseconds, so 5 SECONDS matches a configured 5000; a caller asking
            // for 30 SECONDS against 5000 gets 5000 MILLISECONDS instead.
            if (unit.toMillis(time) != keepAliveTime) {
                unit = TimeUnit.MILLISECONDS;
                time = keepAliveTime;
            }
        }
        super.setKeepAliveTime(time, unit);
    }

    public CGScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
        if (ExecutorConfig.sFake == 2) {
            // Unlike the single-argument constructor, the key is derived from the supplied thread
            // factory.
            this.name = ExecutorUtils.threadKeyByFactory(threadFactory);
            this.fake = ExecutorUtils.isFake(name);
            init();
        } else {
            this.name = "";
            this.fake = 1;
        }
    }

    public CGScheduledThreadPoolExecutor(int corePoolSize, RejectedExecutionHandler handler) {
        super(corePoolSize, handler);
        if (ExecutorConfig.sFake == 2) {
            this.name = ExecutorUtils.threadDefaultKey();
            this.fake = ExecutorUtils.isFake(name);
            init();
        } else {
            this.name = "";
            this.fake = 1;
        }
    }

    public CGScheduledThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, threadFactory, handler);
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
