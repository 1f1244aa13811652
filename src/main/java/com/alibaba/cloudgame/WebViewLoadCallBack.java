/*
 * Receives the outcome of the WebView built after a QuickJS downgrade. Success logs and reaches
 * the core manager's callJSInit through the owning callbacks; failure does nothing, so no further
 * fallback follows.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

class WebViewLoadCallBack implements JSLoadCallBack {
    JsRuntimeLoadCallBack runtimeLoadCallBack;

    public void onLoadFail() {
    }

    WebViewLoadCallBack(JsRuntimeLoadCallBack jsRuntimeLoadCallBack) {
        this.runtimeLoadCallBack = jsRuntimeLoadCallBack;
    }

    public void onLoadSuccess() {
        LogUtil.e("ACGGamePaaSService", "Webview load success");
        this.runtimeLoadCallBack.pluginInstallListener.manager.callJSInit();
    }
}
