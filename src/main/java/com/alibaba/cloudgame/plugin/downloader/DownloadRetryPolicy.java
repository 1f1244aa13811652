/*
 * Gives the download queue fixed retry settings, one retry and 20000 for both connect and read
 * timeouts, and is installed by DownloaderHelper.buildQueueConfig.
 */
package com.alibaba.cloudgame.plugin.downloader;

import com.taobao.downloader.inner.IRetryPolicy;

class DownloadRetryPolicy implements IRetryPolicy {

    final DownloaderHelper helper;

    DownloadRetryPolicy(DownloaderHelper helper) {
        this.helper = helper;
    }

    @Override
    public int getRetryCount() {
        return 1;
    }

    @Override
    public int getConnectTimeout() {
        return 20000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }
}
