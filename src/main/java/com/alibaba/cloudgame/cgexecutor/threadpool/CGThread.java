/*
 * Thread subclass that stamps its creation time when built and its start time once start()
 * returns, so that run() can compute, after the task finishes, how long the thread waited before
 * starting and how long it ran; these figures are assembled only when CGThreadContext.sDebug is
 * set.
 */
package com.alibaba.cloudgame.cgexecutor.threadpool;

import com.alibaba.cloudgame.cgexecutor.config.CGThreadContext;

/**
 * 默认提供扩展Thread类，方便内部监控创建线程
 */
public class CGThread extends Thread {
    /**
     * Set at field initialisation, before any constructor body runs.
     */
    private long mCreateTime = System.currentTimeMillis();
    private long mStartTime = 0;

    public CGThread() {
        super();
    }

    public CGThread(final Runnable target) {
        super(target);
        init();
    }

    public CGThread(final ThreadGroup group, final Runnable target) {
        super(group, target);
        init();
    }

    public CGThread(final String name) {
        super(name);
        init();
    }

    public CGThread(final ThreadGroup group, final String name) {
        super(group, name);
        init();
    }

    public CGThread(final Runnable target, final String name) {
        super(target, name);
        init();
    }

    public CGThread(final ThreadGroup group, final Runnable target, final String name) {
        super(group, target, name);
        init();
    }

    public CGThread(final ThreadGroup group, final Runnable target, final String name, final long stackSize) {
        super(group, target, name, stackSize);
        init();
    }


    private void init() {
        if (CGThreadContext.sDebug) {
            new StringBuilder("CGThread create new thread name=")
                    .append(getName())
                    .toString();
        }
    }

    @Override
    public void run() {
        // Runs the target Runnable, if any; the timings below are taken after it returns. Example:
        // created at 1000, started at 1050 and ending at 1300 gives a wait of 50 ms and a run time
        // of 250 ms.
        super.run();
        if (CGThreadContext.sDebug) {
            new StringBuilder("CGThreadthread end. name=")
                    .append(getName())
                    .append(" 运行等待时间")
                    .append(mStartTime - mCreateTime)
                    .append("运行时间：")
                    .append(System.currentTimeMillis() - mStartTime)
                    .toString();
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        mStartTime = System.currentTimeMillis();
    }
}
