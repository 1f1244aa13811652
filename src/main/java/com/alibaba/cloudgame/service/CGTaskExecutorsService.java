/*
 * The holder class builds the single executor on the first getInstance call, and every submit goes
 * to it. Core and maximum size are both 2, and waiting tasks go to an unbounded
 * LinkedBlockingQueue.
 */
package com.alibaba.cloudgame.service;

import com.alibaba.cloudgame.cgexecutor.threadpool.CGThreadPoolExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background executor of the SDK for short reporting tasks. Its threads are named
 * "CGTaskExecutors-n" (the name ThreadPrefManager's keep-alive white list uses) and end after
 * 30 seconds without work.
 */
public class CGTaskExecutorsService {
    private static final String THREAD_NAME = "CGTaskExecutors";
    private static final int POOL_SIZE = 2;

    private final CGThreadPoolExecutor mExecutor;

    private static class InstanceHolder {
        static final CGTaskExecutorsService INSTANCE = new CGTaskExecutorsService();
    }

    public static CGTaskExecutorsService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CGTaskExecutorsService() {
        // The factory shares one counter, so thread names run -1, -2 and onward across every
        // thread the pool creates, including replacements for idle threads that ended.
        final AtomicInteger count = new AtomicInteger();
        mExecutor = new CGThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, THREAD_NAME + "-" + count.incrementAndGet());
            }
        });
        // This lets the two core threads end after the 30-second keep-alive too, so the pool holds
        // no thread while idle.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public Future<?> submit(Runnable task) {
        return mExecutor.submit(task);
    }
}
