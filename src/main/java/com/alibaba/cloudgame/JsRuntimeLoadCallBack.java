/*
 * Handles the outcome of loading the JS runtime for game core. Success calls the core manager's
 * callJSInit, unless testJSRuntimeDowngrade is set while QuickJS is active; in that case control
 * goes to the failure path. A QuickJS failure switches the global runtime type to WebView and
 * reports the downgrade. It then builds a WebView whose WebViewLoadCallBack calls callJSInit once
 * it loads, and hands that WebView to game core.
 */
package com.alibaba.cloudgame;

import android.webkit.WebView;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;

class JsRuntimeLoadCallBack implements JSLoadCallBack {
    final PluginInstallListener pluginInstallListener;

    JsRuntimeLoadCallBack(PluginInstallListener pluginInstallListener) {
        this.pluginInstallListener = pluginInstallListener;
    }

    public void onLoadFail() {
        // A failure while WebView is already the runtime type falls through with no action.
        if (CGConfig.getInstance().getJSRuntimeType().equals(CGJSRuntimeType.QUICKJS)) {
            // Switched before the WebView is built, so later reads of the global runtime type see
            // WEBVIEW.
            CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.WEBVIEW);
            this.pluginInstallListener.manager.service.reportJSRuntimeEnv("quickJS", "load JSRuntime failed, downGrade to webview");
            LogUtil.e("ACGGamePaaSService", "Quickjs load failed, downgrade to webview");
            WebView buildWebView = this.pluginInstallListener.manager.service.buildWebView(this.pluginInstallListener.manager.service.mContext, new WebViewLoadCallBack(this));
            CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
            // If game core is not registered, the WebView is still built but never attached.
            if (cgGameCoreProtocol != null) {
                cgGameCoreProtocol.setWebView(buildWebView);
            }
        }
    }

    public void onLoadSuccess() {
        LogUtil.e("ACGGamePaaSService", "JS env load success, type:" + CGConfig.getInstance().getJSRuntimeType().getDesc());
        if (this.pluginInstallListener.manager.service.testJSRuntimeDowngrade && CGConfig.getInstance().getJSRuntimeType().equals(CGJSRuntimeType.QUICKJS)) {
            LogUtil.e("ACGGamePaaSService", "test jsruntime downgrade");
            onLoadFail();
            return;
        }
        this.pluginInstallListener.manager.callJSInit();
    }
}
