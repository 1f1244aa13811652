package com.alibaba.cloudgame.service.protocol;

import android.content.Context;

/**
 * Long-lived server connection of the ACG cluster.
 */
public interface CGKeepAliveProtocol {
    void initAccsConfig(Context context, String accessKey, String accessSecret);
}
