/*
 * Delivers a payload from native code to the page held by a bridge by loading a javascript: URL
 * into its view.
 */
package webview.jsbridge;

import android.webkit.WebView;

import com.quatero.cloudgame.widget.LogUtil;

public class JsCallRunnable implements Runnable {
    public final JsBridgeHolder bridge;
    public final String script;

    public JsCallRunnable(JsBridgeHolder bridge, String content) {
        this.bridge = bridge;
        this.script = content;
    }

    @Override
    public void run() {
        WebView webView = bridge.webView;
        if (webView != null) {
            // The payload is spliced in verbatim as the call argument, so it must already be a
            // JavaScript expression such as an object literal. A null view skips the call.
            webView.loadUrl("javascript:nativeCallJS.messageHandlers(" + script + ")");
            LogUtil.logd("JSBridgeManager", "javascript:cgExtSDK.messageHandlers(" + script + ")");
        }
    }
}
