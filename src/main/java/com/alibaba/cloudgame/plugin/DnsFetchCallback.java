/*
 * Finishes a plugin download that was held back for an HTTPDNS lookup. It carries the download
 * arguments, stores the parsed DNS response on the manager and saves it in preferences, then
 * passes the same arguments to the manager's allReadyNotifier whether or not the lookup worked.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.network.DnsResponse;

class DnsFetchCallback extends com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks.StringCallback {
    final PluginDnsResolver resolver;
    final String url;
    final String saveDir;
    final String fileName;
    final com.calbetra.agileplugin.net.Downloader.DownloadListener resultCallback;

    DnsFetchCallback(PluginDnsResolver resolver,
                     String url, String saveDir,
                     String fileName, com.calbetra.agileplugin.net.Downloader.DownloadListener resultCallback) {
        this.resolver = resolver;
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.resultCallback = resultCallback;
    }

    /**
     * A failed lookup still lets the download go ahead, only without a DNS response.
     */
    @Override
    public void onFailure(int code, String message) {
        this.resolver.manager.allReadyNotifier.download(this.url, this.saveDir, this.fileName, this.resultCallback);
    }

    @Override
    public void onSuccess(String result) {
        // Parse and save errors are caught and printed so the download below still runs; in that
        // case the manager's dnsResponse keeps its earlier value.
        try {
            this.resolver.manager.dnsResponse = com.alibaba.fastjson.JSON.parseObject(result, DnsResponse.class);
            if (this.resolver.manager.dnsResponse != null) {
                // Stamped with the current date before saving, so the stored JSON carries the time
                // the response was fetched.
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
