package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

/**
 * Receives the plug-in install and update monitor records.
 */
public interface CGPluginMonitorProtocol {
    void report(Map<String, Object> monitorInfo);
}
