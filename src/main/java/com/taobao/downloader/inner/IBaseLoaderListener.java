package com.taobao.downloader.inner;

/**
 * Callbacks shared by both listener kinds. They run on the queue's worker thread.
 */
public interface IBaseLoaderListener {
    void onStart();

    /**
     * Bytes written so far, including a resumed part, out of the whole file length.
     */
    void onProgress(long current, long total);

    /**
     * True when the queue paused the request because the network did not fit its policy, false
     * when it was paused through Request.stop.
     */
    void onPaused(boolean isNetworkLimit);

    void onCanceled();

    void onError(int errorCode, String errorMsg);
}
