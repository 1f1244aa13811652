/*
 * Callback interface that hands one DownloadResponse to its implementer.
 */
package com.quatero.cloudgame.service.download;

/**
 * Description 下载回调
 */
public interface DownloadCallback {
    void callBack(DownloadResponse response);
}
