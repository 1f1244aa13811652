/*
 * Stand-in for WindVane's WVUCWebViewClient (outside code, not served): the page callbacks of
 * WVUCWebView, with the system WebView's default answers.
 */
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;

import com.uc.webview.export.SslErrorHandler;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebView;

public class WVUCWebViewClient {

    protected final Context mContext;

    public WVUCWebViewClient(Context context) {
        mContext = context;
    }

    // false: the web view loads the URL itself
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    // null: the web view fetches the resource itself
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    // A page with a bad certificate is not loaded
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
