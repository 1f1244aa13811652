package com.quatero.cloudgame.service.download;

/**
 * stopDownload takes no URL, so it cannot name which download to stop.
 */
public interface DownloadProtocol {

    /**
     * 下载
     *
     * @param url  不能为空
     * @param dest 保存路径（可以为空）
     * @param cb   回调
     */
    void download(String url, String dest, DownloadListener cb);

    /**
     * 停止下载
     */
    void stopDownload();
}
