/*
 * Bridges the plugin HTTP client's object callback to the framework's ResponseCallback, sending
 * the error code and message through onError and the body with its length through onResponse.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.network.ErrorResponseException;

class PluginInstallCallback extends com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks.ObjectCallback {
    final CGPluginManager manager;
    final com.calbetra.agileplugin.net.Requester.ResponseCallback callback;

    PluginInstallCallback(CGPluginManager manager, com.calbetra.agileplugin.net.Requester.ResponseCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(int code, String message) {
        this.callback.onError(new ErrorResponseException(code, message));
    }

    /**
     * Expects an HttpResult; any other result type fails the cast with ClassCastException.
     */
    @Override
    public void onSuccess(Object result) {
        notifyResult((com.alibaba.cloudgame.plugin.httpclient.HttpResult) result);
    }

    /**
     * The long contentLength is cast to int for HttpResponse, and the body is handed over as it
     * is.
     */
    public void notifyResult(com.alibaba.cloudgame.plugin.httpclient.HttpResult result) {
        this.callback.onResponse(new com.calbetra.agileplugin.net.HttpResponse(result.body, (int) result.contentLength));
    }
}
