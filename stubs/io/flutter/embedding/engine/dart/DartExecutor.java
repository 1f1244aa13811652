// Stand-in for the Flutter embedding's io.flutter.embedding.engine.dart.DartExecutor: the engine's
// messenger. It keeps one handler per channel name and hands each call from the Dart side to it.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Keeps the latest method and stream handler for each channel name; the lock guards only these
 * maps, and handlers run outside it.
 */
public class DartExecutor implements BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    /**
     * No handler on the channel answers notImplemented, as Dart sees a missing plug-in. A handler
     * that throws answers an error. A call is answered at most once.
     */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = methodHandlers.get(channel);
        }
        OnceResult reply = new OnceResult(result);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            android.util.Log.e("DartExecutor", "Failed to handle method call " + call.method + " on " + channel, e);
            reply.error("error", e.getMessage(), null);
        }
    }

    @Override
    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        EventChannel.StreamHandler handler;
        synchronized (this) {
            handler = streamHandlers.get(channel);
        }
        if (handler == null) {
            events.error("error", "No active stream handler for " + channel, null);
            return;
        }
        // A throwing onListen reaches the caller here, while the library catches it and answers
        // Dart with an error; the library also cancels an earlier listen first.
        handler.onListen(arguments, events);
    }

    @Override
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler;
        synchronized (this) {
            handler = streamHandlers.get(channel);
        }
        if (handler != null) {
            // Called even when nothing is listening, where the library answers with an error
            // instead.
            handler.onCancel(arguments);
        }
    }

    /** Passes the first reply on and refuses a second one, as the engine does. */
    private static final class OnceResult implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private boolean done;

        OnceResult(MethodChannel.Result target) {
            this.target = target;
        }

        private synchronized void submit() {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
        }

        @Override
        public void success(Object result) {
            submit();
            if (target != null) {
                target.success(result);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            submit();
            if (target != null) {
                target.error(errorCode, errorMessage, errorDetails);
            }
        }

        @Override
        public void notImplemented() {
            submit();
            if (target != null) {
                target.notImplemented();
            }
        }
    }
}
