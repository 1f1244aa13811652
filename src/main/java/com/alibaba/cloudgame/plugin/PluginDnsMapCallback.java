package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.network.DnsResponse;

class PluginDnsMapCallback extends com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks.StringCallback {
    final PluginDnsMapResolver resolver;
    final java.lang.String url;
    final java.util.Map headers;
    final com.calbetra.agileplugin.net.Requester.ResponseCallback resultCallback;

    PluginDnsMapCallback(PluginDnsMapResolver paramPluginDnsMapResolver, java.lang.String paramString, java.util.Map paramMap, com.calbetra.agileplugin.net.Requester.ResponseCallback paramResponseCallback) {
        this.resolver = paramPluginDnsMapResolver;
        this.url = paramString;
        this.headers = paramMap;
        this.resultCallback = paramResponseCallback;
    }

    @Override
    public void onFailure(int paramInt, java.lang.String paramString) {
        this.resolver.manager.sendHttpRequest(this.url, "", this.headers, this.resultCallback);
    }

    @Override
    public void onSuccess(java.lang.String paramString) {
        LogUtil.e("CGDownloaderHelper", "onResponse2 =" + paramString);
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
        this.resolver.manager.sendHttpRequest(this.url, this.resolver.manager.resolveHostIp(this.url), this.headers, this.resultCallback);
    }
}
