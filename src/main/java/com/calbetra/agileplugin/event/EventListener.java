package com.calbetra.agileplugin.event;

/**
 * Receives the framework's plugin events.
 */
public interface EventListener {
    void onEvent(PluginEvent event);
}
