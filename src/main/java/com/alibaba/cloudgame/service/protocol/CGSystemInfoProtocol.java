package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Device and app facts the plug-ins send with their requests (see SystemInfo).
 */
public interface CGSystemInfoProtocol {
    void addParam(String key, String value);

    void addParams(Map<String, Object> params);

    Map<String, Object> getSystemInfoMap();
}
