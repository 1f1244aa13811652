/*
 * Runnable that rebuilds the system WebView activity's web view by calling its initWebView when
 * run.
 */
package webview.ui;

import com.quatero.cloudgame.framework.webview.ui.CGSysWebViewActivity;

public class ReloadRunnable implements Runnable {

    public final CGSysWebViewActivity activity;

    public ReloadRunnable(CGSysWebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void run() {
        activity.initWebView();
    }
}
