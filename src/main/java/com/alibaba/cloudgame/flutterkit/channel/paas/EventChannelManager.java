/*
 * Forwards game events from the PaaS listener interface to a Flutter event channel. A lazily
 * created singleton takes the application context and an EventChannel in setup, and installs an
 * EventStreamHandler there. That handler builds a GameEventListener for each subscription. Each
 * event the listener receives is posted as an EventDispatchTask to the Handler of the thread that
 * built the listener.
 */
package com.alibaba.cloudgame.flutterkit.channel.paas;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.cloudgame.service.protocol.CGPaaSListener;

import io.flutter.plugin.common.EventChannel;

public class EventChannelManager {

    private static final Object LOCK = new Object();

    private static EventChannelManager instance = null;

    private Context context;

    private EventChannelManager() {
    }

    public static EventChannelManager getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new EventChannelManager();
                }
            }
        }
        return instance;
    }

    public void setup(Context context, EventChannel eventChannel) {
        this.context = context;
        eventChannel.setStreamHandler(new EventStreamHandler(this));
    }

    static class GameEventListener implements CGPaaSListener {
        EventChannel.EventSink sink;
        /**
         * The Handler binds to the looper of the constructing thread, the one running onListen.
         * onGameEvent calls from any thread therefore reach the sink on that looper.
         */
        private Handler handler = new Handler(Looper.myLooper());

        public GameEventListener(EventChannel.EventSink sink) {
            this.sink = sink;
        }

        @Override
        public void onGameEvent(String status, String type, String code, Object message, String level) {
            handler.post(new EventDispatchTask(this, type, level, code, message));
        }
    }
}
