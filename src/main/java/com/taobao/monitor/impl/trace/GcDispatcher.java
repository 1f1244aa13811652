/*
 * Tells every registered listener that a garbage collection happened. The event carries no data,
 * and the public onGc reaches listeners as gc.
 */
package com.taobao.monitor.impl.trace;

public class GcDispatcher extends TraceDispatcher<GcDispatcher.GcListener> {
    public interface GcListener {
        void gc();
    }

    public void onGc() {
        dispatch(new ListenerCaller<GcListener>() {
            @Override
            public void callListener(GcListener listener) {
                listener.gc();
            }
        });
    }
}
