/*
 * Bridges Flutter and the app's in-process local broadcasts in both directions. addObserver
 * registers one Receiver per action through LocalBroadcastManager, stores it in receivers keyed by
 * action and adds the action to PendingInputRegistry. Each matching broadcast's extras are then
 * copied into a map and pushed to Flutter through the event sink. send goes the other way, turning
 * a Flutter map into an Intent that is broadcast locally. onCancel unregisters every receiver,
 * clears the map and the registry, and ends the stream. Each registration, removal, delivery and
 * method call is logged through reportEvent, which also sends an analytics hit when its flush flag
 * is set.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.flutterkit.heartbeat.PendingInputRegistry;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 消息通知
 */
public class ACGFlutterNotificationChannel implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Sink from the latest onListen; it is null before onListen and after onCancel. Receivers
     * created by addObserver copy it at creation.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Holds one receiver per action string. addObserver uses it to refuse duplicates, and
     * removeObserver uses it to find what to unregister.
     */
    private final HashMap<String, Receiver> receivers = new HashMap<>();
    /**
     * Register, unregister and receive events for this action are also sent as analytics hits, not
     * only logged.
     */
    private static String partyInfoAction = "com.quatero.action.PARTY_INFO_ACTION";

    /**
     * Any Throwable from building the filter or registering is caught, so registration never
     * throws to the caller. The exception text stays empty on success and goes into the logged
     * detail.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, String action) {
        String exceptionStr = "";
        try {
            IntentFilter filter = new IntentFilter(action);
            LocalBroadcastManager.getInstance(ContextUtil.getContext()).registerReceiver(receiver, filter);
        } catch (Throwable e) {
            exceptionStr = e.toString();
            e.printStackTrace();
        }
        // Reports the outcome either way; flush is true only for the party-info action, so only
        // that action produces an analytics hit here.
        reportEvent("通知_注册" + action, "registerReceiver action:" + action + " exception:" + exceptionStr, partyInfoAction.equals(action));

    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(ContextUtil.getContext()).sendBroadcast(intent);
    }

    /**
     * Accepts null, so callers can pass a map lookup result directly. An unregister error is
     * printed, and the removal is still reported.
     */
    private void unregisterLocalReceiver(Receiver receiver) {
        if (receiver == null) {
            return;
        }
        try {
            LocalBroadcastManager.getInstance(ContextUtil.getContext()).unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        reportEvent("通知_取消注册" + receiver.action, null, partyInfoAction.equals(receiver.action));
    }

    /**
     * Forwards broadcasts for one action to Flutter. It takes the sink that was current when
     * addObserver ran; a later onListen replaces it.
     */
    private static class Receiver extends BroadcastReceiver {
        private String action;
        private EventChannel.EventSink eventSink;

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgAction = intent.getAction();
            Log.d("ACGNotification", "Receiver action=" + msgAction);
            // Every delivery is reported before the action check, along with whether a sink is
            // present, so a missing sink shows up in the log.
            reportEvent("通知_收到广播" + msgAction, "eventSink valid: " + (eventSink != null) + " msgAction:" + msgAction + " receiverAction:" + action, partyInfoAction.equals(msgAction));
            // Ignores deliveries whose action differs from the action this receiver was created
            // for.
            if (!TextUtils.isEmpty(action) && action.equals(msgAction)) {
                Map<String, Object> content = new HashMap<>();
                Bundle bundle = intent.getExtras();
                // The action name is always put first; an extra that is itself keyed "action"
                // overwrites it in the loop below.
                content.put("action", msgAction);
                if (bundle != null && bundle.keySet() != null) {
                    Set<String> keys = bundle.keySet();
                    try {
                        // All three branches store the value unchanged, so every extra is copied
                        // as is, whatever its type. An exception partway through stops the copy
                        // but keeps the entries already added, and the event is still sent.
                        for (String key : keys) {
                            Object keyVal = bundle.get(key);
                            if (keyVal instanceof Number) {
                                content.put(key, keyVal);
                            } else if (keyVal instanceof String) {
                                content.put(key, keyVal);
                            } else {
                                content.put(key, keyVal);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                try {
                    // With no sink the payload is discarded, not queued. An exception from
                    // success, such as a value the channel codec cannot encode, is reported with
                    // flush set.
                    if (eventSink != null) {
                        LogUtil.logd("ACGNotification", "eventSink success message:" + content.toString());
                        eventSink.success(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportEvent("通知_处理异常" + msgAction, "exception:" + e.toString() + " json:" + content, true);
                }
            }
        }
    }

    /**
     * Always writes the message and detail to the log. Only when flush is true does it also send a
     * custom analytics hit carrying a fixed page id, event id 19999, the message, the current time
     * in milliseconds and the detail when it is non-null. A failure while sending the hit is
     * printed to standard output, and the log write still happens.
     */
    private static void reportEvent(String message, String detailMessage, boolean flush) {
        if (flush) {
            try {
                Map<String, String> fields = new HashMap<>();
                fields.put("spm", "0.0.room.Notification");
                fields.put("EVENT_MESSAGE", message);
                fields.put("localTime", Long.toString(System.currentTimeMillis()));
                if(detailMessage != null)
                    fields.put("detailMessage", detailMessage);
                UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder("ACGNotification", 19999, "ACGNotification", null, null, fields);
                UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            } catch (Exception e) {
                System.out.println("reportACGNotification Exception:" + e);
            }
        }
        TLogUtil.iLog("ACGNotification", message + " " + detailMessage);

    }

    @Override
    public void onCancel(Object arguments) {
        reportEvent("通知_onCancel","events:" + eventSink, true);
        // Receivers are unregistered before the map is cleared; clearing first would drop the
        // references while the receivers stayed registered.
        for (String key : receivers.keySet()) {
            Receiver receiver = receivers.get(key);
            unregisterLocalReceiver(receiver);
        }
        receivers.clear();
        // Empties the whole registry, matching the per-action add and remove done by addObserver
        // and removeObserver.
        PendingInputRegistry.getInstance().clear();
        eventSink.endOfStream();
        eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Replaces the sink and hands it to receivers added before this.
        eventSink = events;
        for (Receiver receiver : receivers.values()) {
            receiver.eventSink = events;
        }
        reportEvent("通知_onListen","events:" + eventSink, true);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Every call is logged with its arguments, but flush is false, so no analytics hit is
        // sent.
        reportEvent("通知_onMethod_" + call.method, "method:" + call.method + " arguments:" + call.arguments, false);
        String errorCode;
        String message;
        switch (call.method) {
            // Error codes: -201 when arguments are not a map, -202 when the map has no "action"
            // key, and -200 when the action is null or empty. A repeat call for an action already
            // present replies "already added" and changes nothing.
            case "addObserver":
                if (call.arguments instanceof Map) {
                    Map<String, Object> params = (Map<String, Object>) call.arguments;
                    if (params.containsKey("action")) {
                        String action = (String) params.get("action");
                        if (TextUtils.isEmpty(action)) {
                            result.error("-200", "action is empty", null);
                            return;
                        }
                        Receiver receiver = receivers.get(action);
                        if (receiver != null) {
                            result.success("already added");
                            return;
                        }
                        receiver = new Receiver();
                        receiver.action = action;
                        // Copies the current sink, which is null if onListen has not run yet;
                        // onListen later updates every stored receiver.
                        receiver.eventSink = eventSink;
                        // registerLocalReceiver catches its own errors, so the map entry and the
                        // registry add always follow this call.
                        registerLocalReceiver(receiver, action);
                        receivers.put(action, receiver);
                        PendingInputRegistry.getInstance().add(action);
                        result.success("addObserver success");
                        return;
                    } else {
                        errorCode = "-202";
                        message = "need action";
                    }
                } else {
                    errorCode = "-201";
                    message = "need arguments";
                }
                result.error(errorCode, message, null);
                break;
            // A null or empty action and an action with no receiver both succeed with "no action";
            // only non-map arguments (-201) or a missing key (-202) reply with an error.
            case "removeObserver":
                if (call.arguments instanceof Map) {
                    Map<String, Object> params = (Map<String, Object>) call.arguments;
                    if (params.containsKey("action")) {
                        String action = (String) params.get("action");
                        if (TextUtils.isEmpty(action)) {
                            result.success("no action");
                            return;
                        }
                        Receiver receiver = receivers.get(action);
                        if (receiver == null) {
                            result.success("no action");
                            return;
                        }
                        // Taken out of the map, so a later addObserver for this action creates and
                        // registers a fresh receiver.
                        receivers.remove(action);
                        unregisterLocalReceiver(receiver);
                        PendingInputRegistry.getInstance().remove(action);
                        result.success("removeObserver success");
                        return;
                    } else {
                        errorCode = "-202";
                        message = "need action";
                    }
                } else {
                    errorCode = "-201";
                    message = "need arguments";
                }
                result.error(errorCode, message, null);
                break;
            // Error codes: -201 for non-map arguments, -202 for a missing "action" key and -203
            // for a null or empty action. Otherwise it broadcasts and replies with a map whose
            // "result" is "WX_SUCCESS".
            case "send":
                if (call.arguments instanceof Map) {
                    Map<String, Object> params = (Map<String, Object>) call.arguments;
                    if (params.containsKey("action")) {
                        String action = (String) params.get("action");
                        if (TextUtils.isEmpty(action)) {
                            result.error("-203", "action is empty", null);
                            return;
                        }
                        Intent intent = new Intent(action);
                        Map<String, Object> userInfo = (Map<String, Object>) params.get("param");
                        if (userInfo != null) {
                            // Converts each "param" entry by type. Non-empty strings stay strings
                            // and empty strings are dropped; Integer and Long widen to long, Float
                            // and Double to double; ArrayList and Map values are put as
                            // Serializable extras; other types are skipped. Example: {count: 3,
                            // name: ""} gives a long extra count=3 and no name extra.
                            for (Object key : userInfo.keySet()) {
                                Object value = userInfo.get(key);
                                if (value instanceof String) {
                                    String keyVal = (String) userInfo.get(key);
                                    if (!TextUtils.isEmpty(keyVal)) {
                                        intent.putExtra((String) key, keyVal);
                                    }
                                } else if (value instanceof Long || value instanceof Integer) {
                                    intent.putExtra((String) key, ((Number) value).longValue());
                                } else if (value instanceof Double || value instanceof Float) {
                                    intent.putExtra((String) key, ((Number) value).doubleValue());
                                } else if (value instanceof ArrayList) {
                                    intent.putExtra((String) key, (ArrayList) value);
                                } else if (value instanceof Map) {
                                    intent.putExtra((String) key, (HashMap) value);
                                }
                            }
                        }
                        // A local broadcast reaches only receivers in this process, including this
                        // class's own Receiver for the same action.
                        sendLocalBroadcast(intent);
                        Map<String, String> resp = new HashMap<>(1);
                        resp.put("result", "WX_SUCCESS");
                        result.success(resp);
                        return;
                    } else {
                        errorCode = "-202";
                        message = "need action";
                    }
                } else {
                    errorCode = "-201";
                    message = "need arguments";
                }
                result.error(errorCode, message, null);
                break;
            default:
                result.notImplemented();
        }
    }
}
