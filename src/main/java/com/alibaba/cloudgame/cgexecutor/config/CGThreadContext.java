/*
 * Holds the one process-wide thread-tuning configuration. getBuilder returns a Builder that writes
 * straight into the singleton's fields, and builder() then publishes the debug flag, copies
 * mThreadFake into ExecutorConfig.sFake and starts the monitor flag from mEnableMonitor.
 * ExecutorUtils reads the lists and the keep-alive through the getters. Most setters change the
 * shared instance at once, but sDebug and sFake only change when builder() runs. No method here
 * clears the lists, so repeated add calls merge into them.
 */
package com.alibaba.cloudgame.cgexecutor.config;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the SDK's thread tuning, set once through getBuilder()...builder(): which pools
 * get a shorter keep-alive (white lists by thread-name prefix), which stay untouched (black list)
 * and whether the thread monitor runs.
 */
public class CGThreadContext {
    private static final String TAG = "CGThreadContext";
    public static final long DEFAULT_KEEP_ALIVE_MILLIS = 5000;
    /**
     * Set by builder(); HandlerThreadFactory reads it to log each new handler thread.
     */
    public static volatile boolean sDebug = false;

    private static final CGThreadContext INSTANCE = new CGThreadContext();

    Context mContext;
    int mThreadFake = 1;
    int mHandlerThreadFake = 1;
    long mKeepAlive = DEFAULT_KEEP_ALIVE_MILLIS;
    /**
     * Plain, unsynchronized collections handed out by reference through the getters; the Builder
     * fills them, and readers see later additions directly.
     */
    final Map<String, Long> mKeepAliveTimeWhites = new HashMap<>();
    final Map<String, Integer> mCorePoolSizeWhites = new HashMap<>();
    final List<String> mThreadPoolBlacks = new ArrayList<>();
    boolean mEnableMonitor;
    int mMonitorDelayMillis;
    private volatile boolean mMonitorRunning;

    public static CGThreadContext getInstance() {
        return INSTANCE;
    }

    public Builder getBuilder() {
        return new Builder(this);
    }

    /**
     * Pauses or resumes the thread monitor; does nothing unless it was enabled.
     */
    public void updateMonitor(boolean running) {
        // mEnableMonitor comes from setEnableMonitor, so the monitor has to be enabled there
        // before pauses and resumes have any effect.
        if (!mEnableMonitor) {
            return;
        }
        mMonitorRunning = running;
        if (sDebug) {
            Log.e(TAG, "thread monitor running=" + running + " activeThreads=" + Thread.activeCount());
        }
    }

    public long getKeepAlive() {
        return mKeepAlive;
    }

    public Map<String, Long> getKeepAliveTimeWhites() {
        return mKeepAliveTimeWhites;
    }

    public Map<String, Integer> getCorePoolSizeWhites() {
        return mCorePoolSizeWhites;
    }

    public List<String> getThreadPoolBlacks() {
        return mThreadPoolBlacks;
    }

    public static class Builder {
        private final CGThreadContext context;
        /**
         * Kept on the Builder rather than written through, so sDebug changes only when builder()
         * runs.
         */
        private boolean debug;

        Builder(CGThreadContext context) {
            this.context = context;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setContext(Context ctx) {
            context.mContext = ctx;
            return this;
        }

        /**
         * 2 turns the tuning of the CG executors on.
         */
        public Builder setThreadFake(int threadFake) {
            context.mThreadFake = threadFake;
            return this;
        }

        public Builder addCGKeepAliveTimeWhites(Map<String, Long> whites) {
            if (whites != null) {
                // putAll merges, so a repeated prefix takes the later value.
                context.mKeepAliveTimeWhites.putAll(whites);
            }
            return this;
        }

        /**
         * Keep-alive in milliseconds for pools not on the white list; values of 0 or less keep
         * the default.
         */
        public Builder setKeepAlive(int keepAliveMillis) {
            // E.g. setKeepAlive(0) leaves 5000, while setKeepAlive(2000) makes it 2000.
            if (keepAliveMillis > 0) {
                context.mKeepAlive = keepAliveMillis;
            }
            return this;
        }

        public Builder addThreadPoolBlack(List<String> blacks) {
            if (blacks != null) {
                context.mThreadPoolBlacks.addAll(blacks);
            }
            return this;
        }

        public Builder addCorePoolSizeWhite(Map<String, Integer> whites) {
            if (whites != null) {
                context.mCorePoolSizeWhites.putAll(whites);
            }
            return this;
        }

        public Builder setHandlerThreadFake(int handlerThreadFake) {
            context.mHandlerThreadFake = handlerThreadFake;
            return this;
        }

        public Builder setEnableMonitor(boolean enable) {
            context.mEnableMonitor = enable;
            return this;
        }

        public Builder setMonitorDelayMillis(int delayMillis) {
            context.mMonitorDelayMillis = delayMillis;
            return this;
        }

        /**
         * Applies the settings: executors built from now on read them.
         */
        public CGThreadContext builder() {
            // sDebug and sFake are process-wide statics; calling builder() again overwrites them
            // with this Builder's values.
            sDebug = debug;
            ExecutorConfig.sFake = context.mThreadFake;
            // Each builder() call resets the monitor to running whenever it is enabled, undoing an
            // earlier pause.
            context.mMonitorRunning = context.mEnableMonitor;
            return context;
        }
    }
}
