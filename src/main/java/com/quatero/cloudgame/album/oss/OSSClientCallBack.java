package com.quatero.cloudgame.album.oss;

/**
 * Outcome of one upload: progress while the file is sent, then either the file's URL or a failure.
 */
public interface OSSClientCallBack {

    void onProgress(long currentSize, long totalSize);

    void onFail();

    void onSucess(String url);
}
