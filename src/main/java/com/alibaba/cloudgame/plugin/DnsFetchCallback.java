package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.network.DnsResponse;

class DnsFetchCallback extends com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks.StringCallback {
    final PluginDnsResolver resolver;
    final java.lang.String url;
    final java.lang.String pluginId;
    final java.lang.String pluginVersion;
    final com.calbetra.agileplugin.net.Downloader.DownloadListener resultCallback;

    DnsFetchCallback(PluginDnsResolver paramPluginDnsResolver,
                     java.lang.String paramString1, java.lang.String paramString2,
                     java.lang.String paramString3, com.calbetra.agileplugin.net.Downloader.DownloadListener paramDownloadListener) {
        this.resolver = paramPluginDnsResolver;
        this.url = paramString1;
        this.pluginId = paramString2;
        this.pluginVersion = paramString3;
        this.resultCallback = paramDownloadListener;
    }

    @Override
    public void onFailure(int paramInt, java.lang.String paramString) {
        this.resolver.manager.allReadyNotifier.download(this.url, this.pluginId, this.pluginVersion, this.resultCallback);
    }

    @Override
    public void onSuccess(java.lang.String paramString) {
        try {
            this.resolver.manager.dnsResponse = com.alibaba.fastjson.JSON.parseObject(paramString, DnsResponse.class);
            if (this.resolver.manager.dnsResponse != null) {
                this.resolver.manager.dnsResponse.mValidTime = CGPluginManager.getCurrentDate();
                if (CGPluginManager.mContext != null)
                    CGPluginManager.savePreference(CGPluginManager.mContext, "PLUGIN_DNS", com.alibaba.fastjson.JSON.toJSONString(this.resolver.manager.dnsResponse));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.resolver.manager.allReadyNotifier.download(this.url, this.pluginId, this.pluginVersion, this.resultCallback);
    }
}
