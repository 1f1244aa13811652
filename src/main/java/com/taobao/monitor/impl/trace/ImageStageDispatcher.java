package com.taobao.monitor.impl.trace;

/**
 * Registered under its name so page processors can listen; nothing in the app produces these
 * events yet.
 */
public class ImageStageDispatcher extends TraceDispatcher<ImageStageDispatcher.ImageStageListener> {
    public interface ImageStageListener {
    }
}
