/*
 * Events passed to success are queued, then flushed at once if a delegate is present, so with a
 * delegate each event passes straight through. error and endOfStream are not queued and are
 * dropped while there is no delegate.
 */
package com.uc.ump_video_plugin;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.EventChannel;

/**
 * An event sink that keeps the events sent while nobody listens and hands them, in order, to the
 * next listener's sink.
 */
final class QueuingEventSink implements EventChannel.EventSink {

    private EventChannel.EventSink delegate;
    private final List<Object> eventQueue = new ArrayList<>();

    public void setDelegate(EventChannel.EventSink delegate) {
        // Setting null only stops delivery; success events queue again until the next delegate
        // arrives.
        this.delegate = delegate;
        // Hands everything queued so far to the new delegate, in the order it was sent.
        flush();
    }

    @Override
    public void success(Object event) {
        eventQueue.add(event);
        flush();
    }

    @Override
    public void error(String code, String message, Object details) {
        if (delegate != null) {
            delegate.error(code, message, details);
        }
    }

    @Override
    public void endOfStream() {
        if (delegate != null) {
            delegate.endOfStream();
        }
    }

    private void flush() {
        if (delegate == null) {
            return;
        }
        for (Object event : eventQueue) {
            delegate.success(event);
        }
        // Cleared only after the whole loop, so no event is dropped before it has been handed
        // over.
        eventQueue.clear();
    }
}
