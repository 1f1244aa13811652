/*
 * Stand-in for WindVane's WVUCWebView (outside code, not served): the UC web view stand-in over
 * Android's WebView. Its clients get the Android WebView's callbacks with this view in them.
 */
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebView;

public class WVUCWebView extends WebView {

    private static boolean useSystemWebView = true;
    private boolean destroyed;

    public WVUCWebView(Context context) {
        super(context);
    }

    // Which core to use; this stand-in always runs on the system WebView
    public static void setUseSystemWebView(boolean useSystem) {
        useSystemWebView = useSystem;
    }

    public void setWebViewClient(final WVUCWebViewClient client) {
        coreView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WVUCWebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
                return client.shouldInterceptRequest(WVUCWebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WVUCWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WVUCWebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WVUCWebView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
                client.onReceivedSslError(WVUCWebView.this, new SslErrorHandler(handler), error);
            }
        });
    }

    public void setWebChromeClient(final WVUCWebChromeClient client) {
        coreView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WVUCWebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WVUCWebView.this, title);
            }
        });
    }

    // Goes back in the page history; false when there is nothing to go back to
    public boolean back() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    // Results for the page's own pickers; this stand-in starts none, so nothing waits for one
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isDestroied() {
        return destroyed;
    }

    public void coreDestroy() {
        destroyed = true;
        destroy();
    }
}
