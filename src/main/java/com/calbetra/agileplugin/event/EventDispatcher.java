package com.calbetra.agileplugin.event;

import android.util.Log;

/**
 * Hands plugin events to the one listener set with setListener; without one they are dropped.
 */
public class EventDispatcher {
    private static EventListener sListener;

    public static void setListener(EventListener listener) {
        sListener = listener;
    }

    public static void dispatch(PluginEvent event) {
        EventListener listener = sListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onEvent(event);
        } catch (Exception e) {
            Log.e("APlugin", "dispatch event fail: ", e);
        }
    }
}
