package com.taobao.monitor.impl.processor;

import com.taobao.monitor.impl.common.DispatcherRegistry;
import com.taobao.monitor.impl.trace.Dispatcher;

/**
 * A processor runs from startProcessor to stopProcessor; stopping happens once and calls
 * onProcessorStop, where subclasses let go of their dispatchers.
 */
public abstract class AbstractProcessor {
    private boolean started;
    private boolean stopped;

    protected AbstractProcessor() {
        this(false);
    }

    /**
     * @param started true when the processor counts as started from construction
     */
    protected AbstractProcessor(boolean started) {
        this.started = started;
    }

    protected Dispatcher lookupDispatcher(String name) {
        return DispatcherRegistry.getDispatcher(name);
    }

    protected void startProcessor() {
        if (!started && !stopped) {
            started = true;
            onProcessorStart();
        }
    }

    /**
     * Stops once, even when the processor never started, so its registrations are always undone.
     */
    protected void stopProcessor() {
        if (!stopped) {
            stopped = true;
            onProcessorStop();
        }
    }

    protected void onProcessorStart() {
    }

    protected void onProcessorStop() {
    }
}
