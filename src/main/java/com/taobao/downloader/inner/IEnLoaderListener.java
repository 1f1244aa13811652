package com.taobao.downloader.inner;

/**
 * Like ILoaderListener, but the completion also carries the absolute path of the file.
 */
public interface IEnLoaderListener extends IBaseLoaderListener {
    void onCompleted(boolean fromCache, long elapsed, String path);
}
