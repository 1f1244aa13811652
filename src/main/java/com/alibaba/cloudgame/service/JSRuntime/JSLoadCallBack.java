package com.alibaba.cloudgame.service.JSRuntime;

/**
 * Result of loading the JS core into its runtime.
 */
public interface JSLoadCallBack {
    void onLoadSuccess();

    void onLoadFail();
}
