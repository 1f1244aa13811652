package com.quatero.cloudgame.service.protocol;

import java.util.Map;

/**
 * Receives plugin install records as maps; records tagged "monitorType":"CGPlugin" are reported.
 */
public interface QWPluginMonitorProtocol {
    void reportInstallResult(Map<String, Object> map);
}
