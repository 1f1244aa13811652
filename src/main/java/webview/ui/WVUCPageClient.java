/*
 * Page client for WebViewActivity that drives the progress bar around each load. The bar is shown
 * when a page starts and hidden when it finishes or fails. SSL errors, request interception and
 * URL overrides pass straight to the library's base client, so navigation rules come from there.
 */
package webview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.view.View;

import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

public class WVUCPageClient extends WVUCWebViewClient {
    public final WebViewActivity activity;

    public WVUCPageClient(WebViewActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webview, errorCode, description, failingUrl);
        // Hides the bar so a failed load does not leave it showing.
        WebViewActivity.getProgressBar(activity).setVisibility(View.GONE);
    }

    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
        super.onReceivedSslError(webview, sslerrorhandler, sslerror);
    }

    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        super.onPageStarted(webview, url, favicon);

        // Shown on every start; the chrome client's progress updates fill it until 100 hides it.
        WebViewActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
    }

    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        // Hidden again here as well as at progress 100, whichever callback arrives first.
        WebViewActivity.getProgressBar(activity).setVisibility(View.GONE);

    }


    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // Delegates unchanged, so this class serves no request itself.
        return super.shouldInterceptRequest(webView, url);
    }

    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returns the base client's decision, leaving URL routing to the library.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
