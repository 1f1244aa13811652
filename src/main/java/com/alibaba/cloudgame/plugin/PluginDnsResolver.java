package com.alibaba.cloudgame.plugin;

class  PluginDnsResolver implements com.calbetra.agileplugin.net.Downloader {
    final CGPluginManager manager;

    PluginDnsResolver(CGPluginManager paramCGPluginManager) {
        this.manager = paramCGPluginManager;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public void download(java.lang.String paramString1, java.lang.String paramString2, java.lang.String paramString3, com.calbetra.agileplugin.net.Downloader.DownloadListener paramDownloadListener) {
        if (this.manager.dnsResponse == null) {
            // 尚无 DNS 解析结果时先请求 HTTPDNS，完成后再继续下载
            java.lang.String str = CGPluginManager.getHttpDnsUrl();
            com.alibaba.cloudgame.plugin.httpclient.PluginHttpClient.get(str, new DnsFetchCallback(this, paramString1, paramString2, paramString3, paramDownloadListener));
        } else {
            this.manager.allReadyNotifier.download(paramString1, paramString2, paramString3, paramDownloadListener);
        }
    }
}
