/*
 * Interface that accepts one map of string key-value data to sync.
 */
package com.quatero.cloudgame.service.monitor;

import java.util.Map;

/**
 * description 同步监控
 */
public interface CGSyncDataProtocol {

    void syncData(Map<String, String> map);
}
