/*
 * Checks the URL, the NetworkUtils requester and the target path and name, reporting any gap to
 * the listener, then hands the request to that requester with a DownloadCallback built from this
 * downloader, the path, the name and the listener.
 */
package com.calbetra.agileplugin.net;

import android.text.TextUtils;

/**
 * 文件下载
 * filePath 为文件存储的路径
 * fileName 文件名，为空时不下载
 */
final class FileDownloader implements Downloader {

    /**
     * Set to 0 at the start of each download; getProgress only reads it.
     */
    int progress = 0;

    @Override
    public void download(String url, final String filePath, final String fileName, final DownloadListener listener) {
        progress = 0;

        // The listener hears of every refused download, since an install waits for its answer.
        if (TextUtils.isEmpty(url) || NetworkUtils.getRequester() == null) {
            listener.onError(new IllegalArgumentException("no url or requester for: " + url));
            return;
        }

        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            listener.onError(new IllegalArgumentException("no file path or name for: " + url));
            return;
        }

        try {
            NetworkUtils.getRequester().request(url, null, new DownloadCallback(FileDownloader.this, filePath, fileName, listener));
        } catch (Exception e) {
            listener.onError(e);
        }

    }

    @Override
    public int getProgress() {
        return progress;
    }

}
