package com.quatero.cloudgame.service.ut;

import java.util.Map;

/**
 * description 提供ut的能力
 */
public interface CGUTProtocol {

    /**
     * trackCustomEvent 上报方法给flutter使用
     *
     * @param pageName
     * @param eventId
     * @param argAppName
     * @param argAppNameValue
     * @param arg1
     * @param properties
     */
    void trackCustomEvent(String pageName, int eventId, String argAppName, String argAppNameValue, String arg1, Map<String, String> properties);

}
