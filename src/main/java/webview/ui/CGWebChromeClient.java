/*
 * Chrome client for the system WebView activity. It stores the page's file-chooser callback on the
 * activity and asks it to open a chooser. It also mirrors the page title and load progress into
 * the activity's title view and progress bar.
 */
package webview.ui;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quatero.cloudgame.framework.webview.ui.CGSysWebViewActivity;

public class CGWebChromeClient extends WebChromeClient {
    public final CGSysWebViewActivity activity;

    public CGWebChromeClient(CGSysWebViewActivity cgSysWebViewActivity) {
        this.activity = cgSysWebViewActivity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback is stored before the chooser opens so the activity holds it for the picked
        // uris. Returning true tells WebView the request is being handled.
        CGSysWebViewActivity.setFilePathCallback(activity, filePathCallback);
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            activity.openFileChooser(fileChooserParams.getAcceptTypes()[0]);
        }
        return true;
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (CGSysWebViewActivity.getPageTitleView(activity) != null) {
            CGSysWebViewActivity.getPageTitleView(activity).setText(title);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        CGSysWebViewActivity.getProgressBar(activity).setProgress(newProgress);
        // At 100 the load is complete, so the bar is hidden; below that, only its value changes.
        if (newProgress == 100) {
            CGSysWebViewActivity.getProgressBar(activity).setVisibility(View.GONE);
        }
    }
}
