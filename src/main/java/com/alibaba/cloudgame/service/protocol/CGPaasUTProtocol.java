package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Custom analytics events of the SDK.
 */
public interface CGPaasUTProtocol {
    void trackCustomEvent(String pageName, int eventId, String arg1, String arg2, String arg3,
                          Map<String, Object> args, String userId);
}
