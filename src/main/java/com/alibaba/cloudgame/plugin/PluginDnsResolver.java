/*
 * Downloader for the plugin framework that holds each download until the manager has a DNS
 * response, fetching one first through DnsFetchCallback, and then hands it to the manager's
 * allReadyNotifier.
 */
package com.alibaba.cloudgame.plugin;

class  PluginDnsResolver implements com.calbetra.agileplugin.net.Downloader {
    final CGPluginManager manager;

    PluginDnsResolver(CGPluginManager manager) {
        this.manager = manager;
    }

    /**
     * Progress is not tracked here and is always reported as 0.
     */
    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public void download(String url, String saveDir, String fileName, com.calbetra.agileplugin.net.Downloader.DownloadListener listener) {
        if (this.manager.dnsResponse == null) {
            // 尚无 DNS 解析结果时先请求 HTTPDNS，完成后再继续下载
            com.alibaba.cloudgame.plugin.httpclient.PluginHttpClient.get(CGPluginManager.getHttpDnsUrl(), new DnsFetchCallback(this, url, saveDir, fileName, listener));
        } else {
            this.manager.allReadyNotifier.download(url, saveDir, fileName, listener);
        }
    }
}
