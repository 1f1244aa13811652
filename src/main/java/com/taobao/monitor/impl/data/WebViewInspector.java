package com.taobao.monitor.impl.data;

import android.webkit.WebView;

public class WebViewInspector {
    public static final WebViewInspector INSTANCE = new WebViewInspector();

    private WebViewInspector() {
    }

    /**
     * Load progress of the web view, 0 to 100.
     */
    public int getProgress(WebView webView) {
        return webView.getProgress();
    }
}
