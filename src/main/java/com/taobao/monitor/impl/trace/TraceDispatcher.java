package com.taobao.monitor.impl.trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners of one kind and calls each of them, on the caller's thread, for every
 * dispatched event. Listeners may add or remove themselves while an event is being dispatched.
 */
public abstract class TraceDispatcher<L> implements Dispatcher {
    private final List<L> listeners = new CopyOnWriteArrayList<>();

    /**
     * One event, applied to each listener in turn.
     */
    public interface ListenerCaller<L> {
        void callListener(L listener);
    }

    public void addListener(L listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(L listener) {
        listeners.remove(listener);
    }

    protected void dispatch(ListenerCaller<L> caller) {
        for (L listener : listeners) {
            caller.callListener(listener);
        }
    }
}
