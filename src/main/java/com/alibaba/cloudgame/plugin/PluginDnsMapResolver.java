/*
 * Requester for the plugin framework that makes sure a DNS response is present before any HTTP
 * request is sent, fetching one first through PluginDnsMapCallback when the manager has none.
 */
package com.alibaba.cloudgame.plugin;

class PluginDnsMapResolver implements com.calbetra.agileplugin.net.Requester {
    final CGPluginManager manager;

    PluginDnsMapResolver(CGPluginManager manager) {
        this.manager = manager;
    }

    @Override
    public void request(String url, java.util.Map<String, String> params, com.calbetra.agileplugin.net.Requester.ResponseCallback callback) {
        if (this.manager.dnsResponse == null) {
            // 尚无 DNS 解析结果时先请求 HTTPDNS，完成后再发起请求
            com.alibaba.cloudgame.plugin.httpclient.PluginHttpClient.get(CGPluginManager.getHttpDnsUrl(), new PluginDnsMapCallback(this, url, params, callback));
        } else {
            // Reuses the cached response to resolve the url's host IP.
            this.manager.sendHttpRequest(url, this.manager.resolveHostIp(url), params, callback);
        }
    }
}
