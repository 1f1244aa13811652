package com.taobao.monitor.impl.trace;

public class ApplicationLowMemoryDispatcher extends TraceDispatcher<ApplicationLowMemoryDispatcher.LowMemoryListener> {
    public interface LowMemoryListener {
        void onLowMemory();

        void onTrimMemoryLevel(int level);
    }
}
