/*
 * Stand-in for the UC web view (outside code, not served): a FrameLayout holding Android's
 * WebView, which does the loading, history and life-cycle work.
 */
package com.uc.webview.export;

import android.content.Context;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    protected final android.webkit.WebView coreView;
    private final WebSettings settings;

    public WebView(Context context) {
        super(context);
        coreView = new android.webkit.WebView(context);
        addView(coreView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        settings = new WebSettings(coreView.getSettings());
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        coreView.loadUrl(url);
    }

    public boolean canGoBack() {
        return coreView.canGoBack();
    }

    public void goBack() {
        coreView.goBack();
    }

    public void onResume() {
        coreView.onResume();
    }

    public void onPause() {
        coreView.onPause();
    }

    public void destroy() {
        coreView.destroy();
    }
}
