package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Lets the plug-ins report monitor events through the SDK (CGGameEventReportAdapter); the
 * arguments are those of CGGameEventUtil.reportMonitorEvent.
 */
public interface CGGameEventReportProtocol {
    void reportMonitorEvent(String chainId, String arg2, String arg3, String type, Object content,
                            String code, String message, Map<String, Object> extParams);
}
