package com.alibaba.cloudgame.cgexecutor.utils;

import com.alibaba.cloudgame.cgexecutor.config.CGThreadContext;

import java.util.Map;
import java.util.concurrent.ThreadFactory;

/**
 * Looks up the CGThreadContext settings of one pool. A pool is named by the name of the threads
 * its factory makes, without the trailing counter ("OkHttp Dispatcher", "CGTaskExecutors");
 * pools without a factory share threadDefaultKey(). Lists match by name prefix.
 */
public class ExecutorUtils {

    /**
     * Prefix of the threads of Executors.defaultThreadFactory() ("pool-1-thread-1").
     */
    public static String threadDefaultKey() {
        return "pool";
    }

    public static String threadKeyByFactory(ThreadFactory threadFactory) {
        if (threadFactory == null) {
            return threadDefaultKey();
        }
        try {
            Thread probe = threadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            if (probe != null) {
                return probe.getName().replaceAll("[-_ ]*\\d+$", "");
            }
        } catch (Throwable e) {
            // fall back to the factory's class
        }
        return threadFactory.getClass().getName();
    }

    /**
     * 2 when the pool is tuned, 1 when it is on the black list.
     */
    public static int isFake(String name) {
        if (name == null) {
            return 1;
        }
        for (String black : CGThreadContext.getInstance().getThreadPoolBlacks()) {
            if (black != null && name.startsWith(black)) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Milliseconds, always above 0: the white-listed value or the general keep-alive.
     */
    public static long getKeepAliveTime(String name) {
        CGThreadContext context = CGThreadContext.getInstance();
        Long white = match(context.getKeepAliveTimeWhites(), name);
        if (white != null && white > 0) {
            return white;
        }
        long keepAlive = context.getKeepAlive();
        return keepAlive > 0 ? keepAlive : CGThreadContext.DEFAULT_KEEP_ALIVE_MILLIS;
    }

    /**
     * The white-listed core size, 0 when the pool keeps its own.
     */
    public static int getCorePoolSize(String name) {
        Integer size = match(CGThreadContext.getInstance().getCorePoolSizeWhites(), name);
        return size == null ? 0 : size;
    }

    private static <V> V match(Map<String, V> whites, String name) {
        if (name == null) {
            return null;
        }
        for (Map.Entry<String, V> entry : whites.entrySet()) {
            if (entry.getKey() != null && name.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
