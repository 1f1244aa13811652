package com.taobao.monitor.impl.trace;

/**
 * Registered under its name so page processors can listen; nothing in the app produces these
 * events yet.
 */
public class ApplicationBackgroundChangedDispatcher extends TraceDispatcher<ApplicationBackgroundChangedDispatcher.BackgroundChangedListener> {
    public interface BackgroundChangedListener {
    }
}
