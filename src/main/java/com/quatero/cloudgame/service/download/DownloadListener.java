package com.quatero.cloudgame.service.download;

/**
 * 下载监听
 */
public interface DownloadListener {
    /**
     * 开始下载
     */
    void onStart();

    /**
     * 下载失败回调
     *
     * @param e 失败信息
     */
    void onFail(String e);

    /**
     * 下载进度回调
     */
    void onProgress(int progress);

    /**
     * 下载完成
     */
    void onFinish(String path);


}
