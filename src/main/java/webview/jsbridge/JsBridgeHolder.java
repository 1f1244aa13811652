package webview.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class JsBridgeHolder {

    // The bridge of the web page on screen, which the JS bridge answers through
    public static JsBridgeHolder holder;

    public WebView webView;
    public Handler handler;

    public JsBridgeHolder(WebView webView) {
        this.webView = webView;
        handler = new Handler(Looper.myLooper());
    }
}
