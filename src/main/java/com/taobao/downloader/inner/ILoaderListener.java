/*
 * Listener whose completion reports only cache use and elapsed time.
 */
package com.taobao.downloader.inner;

public interface ILoaderListener extends IBaseLoaderListener {
    void onCompleted(boolean fromCache, long elapsed);
}
