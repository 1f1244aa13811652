/*
 * Bridges WebView page loading to a JSLoadCallBack: a finished page calls onLoadSuccess, while all
 * three error callbacks only log their details. Nothing here calls onLoadFail, so a load error
 * starts no fallback from this client.
 */
package com.alibaba.cloudgame;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;

class JsLoadWebViewClient extends WebViewClient {
    JSLoadCallBack callBack;
    ACGGamePaaSService service;

    JsLoadWebViewClient(ACGGamePaaSService service, JSLoadCallBack callBack) {
        this.service = service;
        this.callBack = callBack;
    }

    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        LogUtil.e("ACGGamePaaSService", "onPageFinished");
        // Runs for every finished page, so a WebView that loads more than one page reports success
        // more than once.
        this.callBack.onLoadSuccess();
    }

    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // WebResourceError's getters exist from API 23; below that level this overload logs
        // nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            LogUtil.e("ACGGamePaaSService", "onReceivedError : " + webResourceError.getErrorCode() + " : " + webResourceError.getDescription());
        }
    }

    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // getStatusCode is read only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            LogUtil.e("ACGGamePaaSService", "onReceivedHttpError : " + webResourceResponse.getStatusCode());
        }
    }

    /**
     * Older overload, deprecated from API 23, which logs only the code and the description.
     */
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        LogUtil.e("ACGGamePaaSService", "onReceivedError : " + errorCode + " : " + description);
    }
}
