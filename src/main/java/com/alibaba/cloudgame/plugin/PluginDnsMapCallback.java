/*
 * Finishes a plugin HTTP request that was held back for an HTTPDNS lookup, the same way as the
 * download path: a successful response is parsed, timestamped and saved under the PLUGIN_DNS
 * preference, and the original request is then sent through the manager.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.network.DnsResponse;

class PluginDnsMapCallback extends com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks.StringCallback {
    final PluginDnsMapResolver resolver;
    final String url;
    final java.util.Map params;
    final com.calbetra.agileplugin.net.Requester.ResponseCallback resultCallback;

    PluginDnsMapCallback(PluginDnsMapResolver resolver, String url, java.util.Map params, com.calbetra.agileplugin.net.Requester.ResponseCallback resultCallback) {
        this.resolver = resolver;
        this.url = url;
        this.params = params;
        this.resultCallback = resultCallback;
    }

    /**
     * On lookup failure the request is still sent, with an empty string where a resolved host IP
     * would go.
     */
    @Override
    public void onFailure(int code, String message) {
        this.resolver.manager.sendHttpRequest(this.url, "", this.params, this.resultCallback);
    }

    @Override
    public void onSuccess(String result) {
        LogUtil.e("CGDownloaderHelper", "onResponse2 =" + result);
        // Exceptions from parsing or saving are caught, so the request below is always sent.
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
        // With a response now stored, the host of url is resolved through the manager before the
        // request goes out.
        this.resolver.manager.sendHttpRequest(this.url, this.resolver.manager.resolveHostIp(this.url), this.params, this.resultCallback);
    }
}
