/*
 * Contract for downloading a URL into a named file, with the result sent to a listener and
 * progress readable as an int.
 */
package com.calbetra.agileplugin.net;

import java.io.File;

/**
 * 文件下载
 */
public interface Downloader {

    void download(String url, final String filePath, final String fileName, final DownloadListener listener);

    /** 获取下载进度 */
    int getProgress();

    interface DownloadListener {
        void onFinished(File file);

        void onError(Exception e);
    }

}
