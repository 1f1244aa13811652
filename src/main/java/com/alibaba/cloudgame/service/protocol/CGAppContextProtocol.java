package com.alibaba.cloudgame.service.protocol;

/**
 * Holds the credentials the plug-ins sign their requests with.
 */
public interface CGAppContextProtocol {
    void setAppContext(String accessKey, String accessSecret);
}
