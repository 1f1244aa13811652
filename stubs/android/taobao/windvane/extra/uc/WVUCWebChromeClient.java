/*
 * Stand-in for WindVane's WVUCWebChromeClient (outside code, not served): the progress and title
 * callbacks of WVUCWebView.
 */
package android.taobao.windvane.extra.uc;

import android.content.Context;

import com.uc.webview.export.WebView;

public class WVUCWebChromeClient {

    protected final Context mContext;

    public WVUCWebChromeClient(Context context) {
        mContext = context;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
