package com.taobao.monitor.impl.data.gc;

/**
 * An unreachable object whose finalization marks a garbage collection: each one sends the GC
 * signal and leaves a new sentinel behind for the next collection.
 */
public class GcSentinel {
    private static volatile boolean watching = false;

    private GcSentinel() {
    }

    public static void start() {
        if (!watching) {
            watching = true;
            new GcSentinel();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (watching) {
            GCSignalSender.postSignal();
            new GcSentinel();
        }
        super.finalize();
    }
}
