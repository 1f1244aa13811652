/*
 * Serves remote configuration to Flutter through OrangeUtil. "getConfig" returns one string value
 * for a namespace and key, with a caller-supplied default, and "getConfigs" returns the whole
 * string map of a namespace. Both reject non-map arguments with an INVALID_ARGUMENT error.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;
import android.util.Log;

import com.quatero.cloudgame.widget.OrangeUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ConfigChannel implements MethodChannel.MethodCallHandler {
    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        Object resultObject = null;
        if ("getConfig".equals(methodCall.method)) {
            if (!(methodCall.arguments instanceof Map)) {
                result.error("INVALID_ARGUMENT", "arguments must be a map", null);
                return;
            }
            // methodCall.argument reads from the argument map, so a missing namespace, key or
            // defaultVal arrives as null.
            String namespace = methodCall.argument("namespace");
            String key = methodCall.argument("key");
            String defaultVal = methodCall.argument("defaultVal");

            String value = getConfig(namespace, key, defaultVal);
            resultObject = value;
            Log.e("QWorangeChannel", "getConfig" + value);
        } else if ("getConfigs".equals(methodCall.method)) {
            if (!(methodCall.arguments instanceof Map)) {
                result.error("INVALID_ARGUMENT", "arguments must be a map", null);
                return;
            }
            String namespace = methodCall.argument("namespace");
            // The namespace map is passed back unchanged as the reply value.
            resultObject = getConfigs(namespace);
        } else {
            return;
        }
        // Only the two known methods reach this reply, and both leave their value in resultObject.
        result.success(resultObject);
    }
    private String getConfig(String namespace, String key, String defaultValue)
    {
        return OrangeUtil.getInstance().getConfig(namespace,key,defaultValue);
    }
    private Map<String,String> getConfigs(String namespace)
    {
        return OrangeUtil.getInstance().getConfigs(namespace);
    }


}
