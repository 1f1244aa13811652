/*
 * Chrome client for WebViewActivity that mirrors load progress into the activity's progress bar
 * and the page title into its title view. It reaches both through the activity's static getters.
 */
package webview.ui;

import android.content.Context;
import android.taobao.windvane.extra.uc.WVUCWebChromeClient;
import android.view.View;

import com.uc.webview.export.WebView;

public class WVUCChromeClient extends WVUCWebChromeClient {
    public final WebViewActivity activity;

    public WVUCChromeClient(WebViewActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        WebViewActivity.getProgressBar(activity).setProgress(progress);
        // A progress of 100 means the page is done, so the bar is hidden; the page client's
        // onPageStarted shows it again for the next load.
        if (progress == 100) {
            WebViewActivity.getProgressBar(activity).setVisibility(View.GONE);
        }
    }

    public void onReceivedTitle(WebView webView, String title) {
        // findViewById can return null when the layout lacks the view; in that case the title is
        // dropped.
        if (WebViewActivity.getTitleView(activity) != null) {
            WebViewActivity.getTitleView(activity).setText(title);
        }
    }


}
