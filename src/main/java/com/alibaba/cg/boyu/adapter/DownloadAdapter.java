/*
 * Starts downloads through the registered HttpService, passing a DownloadResponseCallback that
 * writes the stream to disk and shares this object's stop flag. When no HttpService is registered,
 * a download call does nothing and the listener is never called.
 */
package com.alibaba.cg.boyu.adapter;

import com.quatero.cloudgame.service.download.DownloadListener;
import com.quatero.cloudgame.service.download.DownloadProtocol;

import app.service.registry.ServiceRegistry;
import app.http.api.HttpService;

public class DownloadAdapter implements DownloadProtocol {
    private final String TAG = "DownloadAdapter";
    private final int bufferSize = 8 * 1024;
    /**
     * Reset by each download and set by stopDownload; it is volatile so the callback's copy loop
     * sees a stop set on another thread.
     */
    volatile boolean stopped = false;

    @Override
    public void download(String urlStr, String savePath, DownloadListener listener) {
        stopped = false;
        HttpService httpService = ServiceRegistry.getService(HttpService.class);
        if (httpService != null) {
            httpService.download(urlStr, new DownloadResponseCallback(DownloadAdapter.this, listener, savePath), listener);
        }
    }

    @Override
    public void stopDownload() {
        stopped = true;
    }
}
