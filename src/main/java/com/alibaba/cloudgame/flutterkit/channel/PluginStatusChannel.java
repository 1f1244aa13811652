package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 封装状态获取接口
 */

public class PluginStatusChannel implements MethodChannel.MethodCallHandler {
    /**
     * Static, so every handler instance shares them; each reads as false until assigned.
     */
    private static boolean paasPluginInstalled;
    private static boolean rtcPluginInstalled;

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Any other method name gets neither a reply nor notImplemented.
        switch (methodCall.method){
            case "isPaasPluginInstalled":
                result.success(paasPluginInstalled);
                break;
            case "isRTCPluginInstalled":
                result.success(rtcPluginInstalled);
                break;
        }
    }

}
