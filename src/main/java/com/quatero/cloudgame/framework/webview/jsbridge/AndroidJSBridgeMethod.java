/*
 * Receives JSON strings that page JavaScript passes to messageHandlers and dispatches them on
 * their "methodName" field. A message can record an analytics event, finish the activity stored in
 * CGSysWebViewActivity.currentActivity, or look up a configuration value and send it back to the
 * page. The reply is sent through the static JsBridgeHolder.holder, which CGSysWebViewActivity
 * sets when it builds its WebView and clears in onDestroy.
 */
package com.quatero.cloudgame.framework.webview.jsbridge;

import webview.jsbridge.JsBridgeHolder;
import webview.jsbridge.JsCallRunnable;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.framework.webview.ui.CGSysWebViewActivity;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.configuration.ConfigurationProtocol;
import com.quatero.cloudgame.service.ut.CGUTProtocol;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * initWebView registers a new instance under the JavaScript name "AndroidJSBridgeMethod". The
 * instance keeps no state of its own.
 */
public class AndroidJSBridgeMethod {

    public static final String TAG = "AndroidJSBridgeMethod";

    /**
     * Values the page may send in "methodName". Any other value reaches the empty default branch
     * and is ignored.
     */
    public static final String METHOD_UT = "ut";
    public static final String METHOD_CLOSE = "close";
    public static final String METHOD_GET_CONFIGURATION = "getConfiguration";

    /**
     * Receives the whole raw message and parses it again. "args" must itself be a JSON string,
     * which is decoded into a map. When no CGUTProtocol service is available, the event is
     * dropped.
     */
    private void dealUT(String message) {
        JSONObject args = JSON.parseObject(message);
        String entity = args.getString("entity");
        String event = args.getString("event");
        Map maps = JSON.parseObject(args.getString("args"), HashMap.class);

        CGUTProtocol cguProtocol = QuateRoGameService.getService(CGUTProtocol.class);
        if (cguProtocol != null) {
            cguProtocol.trackCustomEvent("", 0, "alicgBoyu", event, entity, maps);
        }
    }

    /**
     * Does nothing when currentActivity is null, for example after onDestroy has cleared it.
     */
    private void dealClose() {
        Activity activity = CGSysWebViewActivity.currentActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The page sends {"methodName":"getConfiguration","data":{"key":"k"}} and gets back
     * {"methodName":"configuration","data":"{\"key\":\"k\",\"value\":\"...\"}"}. The reply's data
     * is a JSON-encoded string, not a nested object. Its value is "" when no configuration service
     * exists.
     */
    private void dealGetConfiguration(JSONObject args) {
        JSONObject data = args.getJSONObject("data");
        // data 格式为 {"key":"xxx"}
        String key = data.getString("key");
        ConfigurationProtocol configurationProtocol = QuateRoGameService.getService(ConfigurationProtocol.class);
        String configuration = "";
        if (configurationProtocol != null) {
            configuration = configurationProtocol.getConfiguration(key);
        }

        JSONObject content = new JSONObject();
        content.put("key", key);
        content.put("value", configuration);

        JSONObject jsCallNative = new JSONObject();
        jsCallNative.put("methodName", "configuration");
        jsCallNative.put("data", content.toJSONString());

        // Post the message to the page through the bridge's handler
        JsBridgeHolder holder = JsBridgeHolder.holder;
        // With no holder, meaning no WebView has been built yet or it has been destroyed, the
        // reply is dropped without a log entry.
        if (holder != null) {
            String message = jsCallNative.toJSONString();
            Handler handler = holder.handler;
            if (handler == null) {
                LogUtil.loge("JSBridgeManager", "nativeCallJSMessageHandlers failed, mHandler is null");
            } else {
                // JavascriptInterface calls do not arrive on the WebView's own thread, so delivery
                // is posted to the holder's handler rather than run here.
                handler.post(new JsCallRunnable(holder, message));
            }
        }
    }

    /**
     * Empty or null data returns at once, before any parsing.
     */
    @JavascriptInterface
    public void messageHandlers(final String data) {
        LogUtil.logd(TAG, "messageHandlers, data:" + data);

        if (TextUtils.isEmpty(data)) {
            return;
        }

        JSONObject jsonBridgeData = JSON.parseObject(data);
        String methodName = jsonBridgeData.getString("methodName");
        switch (methodName) {
            case METHOD_UT:
                dealUT(data);
                break;
            case METHOD_CLOSE:
                dealClose();
                break;
            case METHOD_GET_CONFIGURATION:
                dealGetConfiguration(jsonBridgeData);
                break;
            default:
        }
    }
}
