package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.network.DnsResponse;

class DnsFetchCallback extends com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks.StringCallback {
    final PluginDnsResolver resolver;
    final java.lang.String url;
    final java.lang.String saveDir;
    final java.lang.String fileName;
    final com.calbetra.agileplugin.net.Downloader.DownloadListener2 resultCallback;

    DnsFetchCallback(PluginDnsResolver resolver,
                     java.lang.String url, java.lang.String saveDir,
                     java.lang.String fileName, com.calbetra.agileplugin.net.Downloader.DownloadListener2 resultCallback) {
        this.resolver = resolver;
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onFailure(int code, java.lang.String message) {
        this.resolver.manager.allReadyNotifier.download(this.url, this.saveDir, this.fileName, this.resultCallback);
    }

    @Override
    public void onSuccess(java.lang.String result) {
        try {
            this.resolver.manager.dnsResponse = com.alibaba.fastjson.JSON.parseObject(result, DnsResponse.class);
            if (this.resolver.manager.dnsResponse != null) {
                this.resolver.manager.dnsResponse.mValidTime = CGPluginManager.getCurrentDate();
                if (CGPluginManager.mContext != null)
                    CGPluginManager.savePreference(CGPluginManager.mContext, "PLUGIN_DNS", com.alibaba.fastjson.JSON.toJSONString(this.resolver.manager.dnsResponse));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.resolver.manager.allReadyNotifier.download(this.url, this.saveDir, this.fileName, this.resultCallback);
    }
}
