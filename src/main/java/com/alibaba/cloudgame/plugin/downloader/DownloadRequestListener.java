/*
 * Adapts the download queue's listener callbacks to a Downloader.DownloadListener supplied by the
 * caller. Cancellation and errors reach the caller as ErrorResponseException. On completion the
 * file is either handed back where it landed or first copied to saveDir/fileName, depending on
 * whether the helper's cachePath is set; DownloaderHelper.download fills that field before it
 * creates this listener. Start and progress are only logged, and pause does nothing.
 */
package com.alibaba.cloudgame.plugin.downloader;

import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.network.ErrorResponseException;
import com.calbetra.agileplugin.net.Downloader;
import com.taobao.downloader.inner.IEnLoaderListener;

import java.io.File;

/**
 * DownloaderHelper.download creates one instance per request and keeps the caller's target
 * directory and file name for use after completion.
 */
class DownloadRequestListener implements IEnLoaderListener {

    final DownloaderHelper helper;
    final String url;
    final Downloader.DownloadListener callback;
    final String saveDir;
    final String fileName;

    DownloadRequestListener(DownloaderHelper helper, String url, Downloader.DownloadListener callback, String saveDir, String fileName) {
        this.helper = helper;
        this.url = url;
        this.callback = callback;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    @Override
    public void onCanceled() {
        if (null != callback) {
            // Cancellation is reported through onError with code -55 and message downloadCancel,
            // because the caller's listener is only ever given onError or onFinished.
            callback.onError(new ErrorResponseException(-55, "downloadCancel"));
        }
    }

    @Override
    public void onCompleted(boolean fromCache, long cost, String path) {
        if (null != callback) {
            LogUtil.e("CGDownloaderHelper", "onCompleted:");
            // An empty cachePath means download pointed the request at saveDir itself, so path is
            // the final file; it keeps the MD5-of-URL name with .apk rather than fileName.
            if (TextUtils.isEmpty(helper.cachePath)) {
                callback.onFinished(new File(path));
            } else {
                // downloaded into the private cache dir, copy it to the requested location
                String newPath = saveDir + File.separator + fileName;
                LogUtil.e("CGDownloaderHelper", "onCompleted:startcopy from:"+path+" to:"+newPath);
                // copyFile returns -1 on any exception; the caller then gets onError with code -1
                // and never onFinished, and the cached copy stays until clearCache runs.
                if (DownloaderHelper.copyFile(path, newPath) == -1) {
                    LogUtil.e("CGDownloaderHelper", "onCompleted:copy failed");
                    callback.onError(new ErrorResponseException(-1, "copyFailed"));
                    return;
                }
                LogUtil.e("CGDownloaderHelper", "onCompleted:endcopy");
                // This is the same path as newPath, so the caller receives the copied file, not
                // the cached one.
                callback.onFinished(new File(saveDir + File.separator + fileName));
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (null != callback) {
            callback.onError(new ErrorResponseException(code, msg));
        }
    }

    @Override
    public void onProgress(long current, long total) {
        // The percent is only used for logging. For example, 512 of 2048 bytes gives 25; an
        // unknown total (0 or less) gives -1.
        int percent = total > 0 ? (int) ((current * 100) / total) : -1;
        LogUtil.e("CGDownloaderHelper", url + " onProgress = " + percent);
    }

    @Override
    public void onStart() {
        LogUtil.e("CGDownloaderHelper", "onStart");
    }

    @Override
    public void onPaused(boolean autoResume) {
    }
}
