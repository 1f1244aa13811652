// Stand-in for the Flutter embedding's io.flutter.plugin.common.BinaryMessenger. There is no Dart
// side here: the messenger keeps the handler set for each channel name and the calls that a run or
// a test plays as the Dart side (send, listen, cancel) go to that handler.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Binds a method call handler to a channel name; null unbinds it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Binds a stream handler to a channel name; null unbinds it. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /**
     * Delivers a method call, as Dart sends it, to the handler of that channel. The handler's
     * reply (success, error, notImplemented) goes to result; a handler may also never reply.
     */
    void send(String channel, MethodCall call, MethodChannel.Result result);

    /** Dart starts listening to an event channel: its events go to events. */
    void listen(String channel, Object arguments, EventChannel.EventSink events);

    /** Dart stops listening to an event channel. */
    void cancel(String channel, Object arguments);
}
