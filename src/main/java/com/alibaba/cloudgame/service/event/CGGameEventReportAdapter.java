/*
 * Implements the plug-in report protocol by passing every argument unchanged to
 * CGGameEventUtil.reportMonitorEvent, which drops the event when no analytics service is
 * registered.
 */
package com.alibaba.cloudgame.service.event;

import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;

import java.util.Map;

/**
 * Lets the plug-ins report through CGGameEventUtil.
 */
public class CGGameEventReportAdapter implements CGGameEventReportProtocol {
    @Override
    public void reportMonitorEvent(String chainId, String arg2, String arg3, String type, Object content,
                                   String code, String message, Map<String, Object> extParams) {
        CGGameEventUtil.reportMonitorEvent(chainId, arg2, arg3, type, content, code, message, extParams);
    }
}
