/*
 * Page client for the system WebView activity that decides where each navigation goes and keeps
 * the activity's progress bar and page tag in step with loads. URLs matching two app patterns are
 * sent outside the WebView, and all others load in the same view. Each page start records its URL
 * as the tag, which the next start reads to decide whether to close the activity. When the render
 * process dies, the dead view is destroyed and the activity builds a new one through initWebView.
 */
package webview.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatero.cloudgame.framework.webview.ui.CGSysWebViewActivity;
import com.quatero.cloudgame.widget.LogUtil;

public class CGWebViewClient extends WebViewClient {
    public final CGSysWebViewActivity activity;

    public CGWebViewClient(CGSysWebViewActivity cgSysWebViewActivity) {
        this.activity = cgSysWebViewActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LogUtil.logd("CGSysWebViewActivityTAG", "shouldOverrideUrlLoading:" + url + ", " + "mLastUrl:" + CGSysWebViewActivity.getPageTag(activity));
        // This is a substring match, so the pattern anywhere in the URL, its query included,
        // routes the URL to openIntentUrl instead of the WebView.
        if (url.contains("platformapi/startApp")) {
            LogUtil.logd("CGSysWebViewActivityTAG", "startAlipayActivity:" + url);
            CGSysWebViewActivity.openIntentUrl(activity, url);

        } else if (url.contains("weixin.qq.com")) {
            LogUtil.logd("CGSysWebViewActivityTAG", "start weixin Activity:" + url);
            try {
                // An ACTION_VIEW intent lets the system choose a handler app. If none resolves,
                // startActivity throws and the failure is only logged, leaving the current page in
                // place.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.loge("CGSysWebViewActivityTAG", "start weixin Activity failed");
            }
        } else {
            // All other URLs load in this same view, so links never open an external browser.
            webView.loadUrl(url);
        }
        // Every branch returns true, so WebView never navigates on its own; each case above
        // performs or skips the load itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        LogUtil.logd("CGSysWebViewActivityTAG", "onPageFinished:" + url);
        CGSysWebViewActivity.getProgressBar(activity).setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        LogUtil.logd("CGSysWebViewActivityTAG", "onPageStarted url:" + url + ", mLastUrl:" + CGSysWebViewActivity.getPageTag(activity));
        // Ends the activity when the game-host page starts right after a page whose tag matched
        // the other host checked here, judged by the tag the previous start left behind.
        if (url.contains("gamehost.example")) {
            if (CGSysWebViewActivity.getPageTag(activity).contains("alipay.com")) {
                activity.finish();
            }
        }
        // The tag is updated after the check so the comparison above sees the previous page, not
        // this one.
        CGSysWebViewActivity.setPageTag(activity, url);

        // Shown on every start; it is hidden again by onPageFinished, onReceivedError or progress
        // 100.
        CGSysWebViewActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        CGSysWebViewActivity.getProgressBar(activity).setVisibility(View.GONE);
        LogUtil.loge("CGSysWebViewActivityTAG", "onReceivedError, errorCode:" + errorCode + ", description: " + description + ", failingUrl:" + failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError error) {
        // The base handler cancels the load, so the page does not continue past the certificate
        // error; here the error is only logged.
        super.onReceivedSslError(webView, sslErrorHandler, error);
        LogUtil.loge("CGSysWebViewActivityTAG", "onReceivedSslError, error" + error.toString());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // RenderProcessGoneDetail is read below. Returning false keeps the default outcome, in
        // which the system ends the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        // Recovery applies only when the dead view is the activity's current one; any other view
        // returns false.
        LogUtil.loge("CGSysWebViewActivityTAG", "onRenderProcessGone, didCrash=" + detail.didCrash());
        //如果webview不为空，则发生了异常
        if(CGSysWebViewActivity.getWebView(activity) != null && CGSysWebViewActivity.getWebView(activity).equals(view)){
            //移除并销毁之前的webView
            ((ViewGroup) CGSysWebViewActivity.getWebView(activity).getParent()).removeView(view);
            // The view is removed from its parent before being destroyed. The field is then
            // cleared so nothing touches the destroyed view and initWebView can create a new one.
            CGSysWebViewActivity.getWebView(activity).destroy();
            CGSysWebViewActivity.setWebView(activity, null);

            //重新初始化webview
            activity.initWebView();
            // Returning true tells the system the crash was handled, so the app process keeps
            // running with the rebuilt view.
            return true;
        }
        return false;
    }
}
