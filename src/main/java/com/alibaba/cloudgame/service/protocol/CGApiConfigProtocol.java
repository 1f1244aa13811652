package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

/**
 * Takes the config JSON the JS core answered at init.
 */
public interface CGApiConfigProtocol {
    void setConfigData(Context context, String accessKey, String accessSecret, String configData);
}
