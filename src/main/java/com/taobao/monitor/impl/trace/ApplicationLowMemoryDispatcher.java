/*
 * Passes the low-memory signal and a trim-memory level on to every registered listener. Each
 * dispatch calls the listeners in turn on the caller's thread, and no state is kept between
 * events.
 */
package com.taobao.monitor.impl.trace;

public class ApplicationLowMemoryDispatcher extends TraceDispatcher<ApplicationLowMemoryDispatcher.LowMemoryListener> {
    public interface LowMemoryListener {
        void onLowMemory();

        void onTrimMemoryLevel(int level);
    }

    public void onLowMemory() {
        dispatch(new ListenerCaller<LowMemoryListener>() {
            @Override
            public void callListener(LowMemoryListener listener) {
                listener.onLowMemory();
            }
        });
    }

    /**
     * level is 0 to 3, rising with the memory pressure (see ApmMonitor's trim-memory mapping).
     */
    public void onTrimMemoryLevel(final int level) {
        // The level goes to listeners exactly as given; no range check is made here.
        dispatch(new ListenerCaller<LowMemoryListener>() {
            @Override
            public void callListener(LowMemoryListener listener) {
                listener.onTrimMemoryLevel(level);
            }
        });
    }
}
