package com.taobao.downloader.inner;

/**
 * How often a failed download is tried again, and the timeouts (ms) of each try.
 */
public interface IRetryPolicy {
    int getRetryCount();

    int getConnectTimeout();

    int getReadTimeout();
}
