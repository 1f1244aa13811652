package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.plugin.CGPluginManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 封装状态获取接口
 */

public class PluginStatusChannel implements MethodChannel.MethodCallHandler {
    /**
     * Static, so every handler instance shares them. The PaaS flag follows the SDK plug-in
     * manager's install results; no RTC plug-in is installed by this app, so that flag stays false.
     */
    private static boolean paasPluginInstalled;
    private static boolean rtcPluginInstalled;

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Any other method name gets neither a reply nor notImplemented.
        switch (methodCall.method){
            case "isPaasPluginInstalled":
                CGPluginManager pluginManager = ACGGamePaaSService.getCGPluginManager();
                paasPluginInstalled = pluginManager != null && pluginManager.isAllPluginReady();
                result.success(paasPluginInstalled);
                break;
            case "isRTCPluginInstalled":
                result.success(rtcPluginInstalled);
                break;
        }
    }

}
