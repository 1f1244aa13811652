/*
 * Ties the Flutter stream subscription to PaaS listener registration. onListen registers one
 * GameEventListener that wraps the sink. onCancel removes that listener and clears the field, so a
 * later onListen registers a fresh one.
 */
package com.alibaba.cloudgame.flutterkit.channel.paas;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.plugin.common.EventChannel;

class EventStreamHandler implements EventChannel.StreamHandler {
    final EventChannelManager manager;
    private EventChannelManager.GameEventListener listener;

    EventStreamHandler(EventChannelManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel(Object arguments) {
        LogUtil.logd("GameEvent", "onCancel: ");
        if (listener != null) {
            ACGGamePaaSService.removeListener(listener);
            listener = null;
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        LogUtil.logd("GameEvent", "onListen: ");
        // If a listener is still held, a second onListen keeps the earlier listener and its sink
        // and ignores the new sink.
        if (listener == null) {
            listener = new EventChannelManager.GameEventListener(events);
            ACGGamePaaSService.addListener(listener);
        }
    }
}
