/*
 * Runs background work on two cached thread pools, each created on first use: one for local tasks,
 * and one that only TaskRunner's network work reaches. Keyed tasks go through sQueues. The first
 * task of a key creates that key's queue and starts one drainer on the local pool. Later tasks of
 * the key are appended, and the drainer runs them head first until the queue is empty, then drops
 * the key.
 */
package com.calbetra.agileplugin.task;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executor of the framework. Tasks given a key run one after another in the order
 * they were given; tasks of different keys and keyless tasks run in parallel.
 */
public class TaskExecutor {
    private static ExecutorService mNetworkThreadPool;
    private static ExecutorService mLocalThreadPool;
    /**
     * A key is present only while its drainer is active; the queue's head is the task running or
     * about to run.
     */
    private static final Map<String, LinkedList<Runnable>> sQueues = new HashMap<String, LinkedList<Runnable>>();

    static synchronized ExecutorService getNetworkThreadPool() {
        if (mNetworkThreadPool == null) {
            mNetworkThreadPool = Executors.newCachedThreadPool();
        }
        return mNetworkThreadPool;
    }

    private static synchronized ExecutorService getLocalThreadPool() {
        if (mLocalThreadPool == null) {
            mLocalThreadPool = Executors.newCachedThreadPool();
        }
        return mLocalThreadPool;
    }

    public static void execute(Runnable runnable) {
        getLocalThreadPool().execute(runnable);
    }

    public static void execute(final String key, Runnable runnable) {
        synchronized (sQueues) {
            LinkedList<Runnable> queue = sQueues.get(key);
            if (queue != null) {
                // A task of this key is running: this one follows it.
                queue.add(runnable);
                return;
            }
            queue = new LinkedList<Runnable>();
            queue.add(runnable);
            sQueues.put(key, queue);
        }
        execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable next;
                    synchronized (sQueues) {
                        LinkedList<Runnable> queue = sQueues.get(key);
                        // Peek, not poll: the running task stays in the queue, so a task given for
                        // this key meanwhile is appended instead of starting a second drainer. For
                        // tasks A then B of key "k", B joins A's queue and runs once A is polled.
                        next = queue.peek();
                        if (next == null) {
                            // Dropped under the same lock that appends, so no task lands in a
                            // queue nobody drains; a later task of the key starts a new drainer.
                            sQueues.remove(key);
                            return;
                        }
                    }
                    try {
                        next.run();
                    } finally {
                        synchronized (sQueues) {
                            sQueues.get(key).poll();
                        }
                    }
                }
            }
        });
    }
}
