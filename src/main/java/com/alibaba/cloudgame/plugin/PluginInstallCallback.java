package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.network.ErrorResponseException;

class PluginInstallCallback extends com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks.ObjectCallback {
    final CGPluginManager manager;
    final com.calbetra.agileplugin.net.Requester.ResponseCallback callback;

    PluginInstallCallback(CGPluginManager paramCGPluginManager, com.calbetra.agileplugin.net.Requester.ResponseCallback paramResponseCallback) {
        this.manager = paramCGPluginManager;
        this.callback = paramResponseCallback;
    }

    @Override
    public void onFailure(int paramInt, java.lang.String paramString) {
        this.callback.onError(new ErrorResponseException(paramInt, paramString));
    }

    @Override
    public void onSuccess(java.lang.Object paramObject) {
        __notifyResult((com.alibaba.cloudgame.plugin.httpclient.HttpResult) paramObject);
    }

    public void __notifyResult(com.alibaba.cloudgame.plugin.httpclient.HttpResult paramResult) {
        this.callback.onResponse(new com.calbetra.agileplugin.net.HttpResponse(paramResult.body, (int) paramResult.contentLength));
    }
}
