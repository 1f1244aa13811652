package com.alibaba.cloudgame.plugin;

class PluginDnsMapResolver implements com.calbetra.agileplugin.net.Requester {
    final CGPluginManager manager;

    PluginDnsMapResolver(CGPluginManager paramCGPluginManager) {
        this.manager = paramCGPluginManager;
    }

    @Override
    public void request(java.lang.String paramString, java.util.Map<java.lang.String, java.lang.String> paramMap, com.calbetra.agileplugin.net.Requester.ResponseCallback paramResponseCallback) {
        if (this.manager.dnsResponse == null) {
            // 尚无 DNS 解析结果时先请求 HTTPDNS，完成后再发起请求
            java.lang.String str = CGPluginManager.getHttpDnsUrl();
            com.alibaba.cloudgame.plugin.httpclient.PluginHttpClient.get(str, new PluginDnsMapCallback(this, paramString, paramMap, paramResponseCallback));
        } else {
            this.manager.sendHttpRequest(paramString, this.manager.resolveHostIp(paramString), paramMap, paramResponseCallback);
        }
    }
}
