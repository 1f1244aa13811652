/*
 * Relays Flutter gamepad, mouse, touch and HID configuration calls to the cloud-game controller
 * SDK. Both adapters are created lazily on the first call of any method and are then reused.
 * Argument maps are converted to SDK model objects by a fastjson round trip: serialize the map,
 * then parse it into the target class. Every path answers the call with null, including methods
 * that do nothing. Unknown method names also get null, never notImplemented.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.flutterkit.channel.gamepad.CGGamePadKeyEventObj;
import com.alibaba.cloudgame.flutterkit.channel.gamepad.GamePadEventAdapter;
import com.alibaba.cloudgame.flutterkit.channel.gamepad.GamePadExtendObj;
import com.alibaba.cloudgame.flutterkit.channel.touch.TouchpadEventAdapter;
import com.alibaba.cloudgame.flutterkit.channel.touch.TouchpadModel;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.fastjson.JSON;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class GamePadChannel implements MethodChannel.MethodCallHandler {
    private GamePadEventAdapter gamePadAdapter;
    private TouchpadEventAdapter touchpadAdapter;

    /**
     * Maps a stick axis from -1..1 onto 0..254 by shifting and scaling, with truncation toward
     * zero. For example, -1 gives 0, 0 gives 127, 1 gives 254 and 0.5 gives 190.
     */
    public static int toAxisValue(Double value) {
        return (int) ((value + 1) * 127);
    }

    private void resetState() {
    }

    private void sendStickEvent(final GamePadExtendObj eventObj) {
        LogUtil.logd("GamePadChannel", "sendStickEvent=" + JSON.toJSONString(eventObj));
        if (gamePadAdapter != null) {
            gamePadAdapter.handleExtendEvent(eventObj);
        }
    }

    /**
     * Copies only action, event, xValue and yValue into a mouse event and hands it straight to the
     * controller manager, bypassing the adapters.
     */
    private void sendMouseEvent(CGCustomGamepadEventObj eventObj) {
        CGMouseEventObj mouseEventObj = new CGMouseEventObj();
        mouseEventObj.action = eventObj.action;
        mouseEventObj.event = eventObj.event;
        mouseEventObj.xValue = eventObj.xValue;
        mouseEventObj.yValue = eventObj.yValue;
        ACGGamePaaSService.getControllerManager().customMouseEvent(mouseEventObj);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        LogUtil.logd("GamePadChannel", "onMethodCall method=" + methodCall.method);
        if (gamePadAdapter == null) {
            gamePadAdapter = new GamePadEventAdapter();
            // Initialized with the application context from ContextUtil on the first call.
            gamePadAdapter.init(ContextUtil.getContext());
        }
        if(touchpadAdapter == null){
            touchpadAdapter = new TouchpadEventAdapter();
        }
        if (methodCall.arguments != null) {
            LogUtil.logd("GamePadChannel", "onMethodCall method=" + methodCall.method
                    + ":" + methodCall.arguments.toString());
        }
        if ("reset".equals(methodCall.method)) {
            resetState();
        } else if ("sendStickEvent".equals(methodCall.method)) {
            final Object obj = methodCall.arguments;
            if (obj instanceof Map) {
                HashMap<String, Object> map = (HashMap<String, Object>) obj;
                // The round trip fills the remaining fields; the next lines overwrite the axes
                // with byte-range values and fix playerIndex to 0.
                GamePadExtendObj eventObj = JSON.parseObject(JSON.toJSONString(map), GamePadExtendObj.class);
                Double xValue = (Double) map.get("xValue");
                Double yValue = (Double) map.get("yValue");
                eventObj.xValue = toAxisValue(xValue);
                eventObj.yValue = toAxisValue(yValue);
                eventObj.playerIndex = 0;
                sendStickEvent(eventObj);
            }
            LogUtil.loge("GamePadChannel", "sendStickEvent" + JSON.toJSONString(methodCall.arguments));
        } else if ("onKeyEvent".equals(methodCall.method)) {
            Object obj = methodCall.arguments;
            if(!(obj instanceof Map)){
                result.success(null);
                return;
            }
            // Both keys must be present; otherwise nothing is dispatched and the call is still
            // answered with null. keyModel arrives as a JSON string and is parsed directly, while
            // eventObj arrives as a map.
            if(((Map) obj).containsKey("eventObj") && ((Map) obj).containsKey("keyModel")){
                HashMap<String, Object> gamepadEvent = (HashMap<String, Object>) ((Map)obj).get("eventObj");
                String keyModel = (String) ((Map)obj).get("keyModel");
                CGGamePadKeyEventObj eventObj = new CGGamePadKeyEventObj();
                eventObj.gamepadEvent = JSON.parseObject(JSON.toJSONString(gamepadEvent), CGCustomGamepadEventObj.class);
                eventObj.keyModel = JSON.parseObject(keyModel, CGKeyModel.class);
                gamePadAdapter.dispatchKeyEvent(eventObj);
            }
            LogUtil.loge("GamePadChannel", "onKeyEvent" + JSON.toJSONString(methodCall.arguments));
        } else if ("sendMouseEvent".equals(methodCall.method)) {
            final Object obj = methodCall.arguments;
            if (obj instanceof Map) {
                CGCustomGamepadEventObj eventObj = JSON.parseObject(JSON.toJSONString(obj),
                        CGCustomGamepadEventObj.class);
                sendMouseEvent(eventObj);
            }
        } else if("sendTouchEvent".equals(methodCall.method)){
            Object obj = methodCall.arguments;
            if(obj instanceof Map){
                TouchpadModel touchpadModel = JSON.parseObject(JSON.toJSONString(obj), TouchpadModel.class);
                LogUtil.logd("GamePadChannel", "sendTouchEvent, TouchpadModel :" + touchpadModel);
                if(touchpadAdapter != null){
                    touchpadAdapter.onTouchpadEvent(touchpadModel);
                }
            }
        }else if ("getCurrentControllerList".equals(methodCall.method)) {

        } else if ("getGameControllerCount".equals(methodCall.method)) {

        } else if ("showGameControllerToast".equals(methodCall.method)) {

        } else if ("getConnectGamePadInfo".equals(methodCall.method)) {

        } else if ("getScreenInfo".equals(methodCall.method)) {

        } else if ("getInputHeight".equals(methodCall.method)) {

        } else if ("setHidConfig".equals(methodCall.method)) {
            if(methodCall.arguments instanceof Map){
                // Unboxing means enable must be present as a Boolean for the call to reach the
                // controller manager.
                boolean enable = (Boolean) methodCall.argument("enable");
                String hidConfig = methodCall.argument("hidConfig");
                Log.d("GamePadChannel", "hidConfig="+hidConfig+",enable="+enable);
                ACGGamePaaSService.getControllerManager().setHidConfig(hidConfig, enable);
            }
        }
        // The single reply for all branches except onKeyEvent's non-map early return, which also
        // replies null.
        result.success(null);
    }
}
