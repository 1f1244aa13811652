package com.alibaba.cg.base.service;

import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.service.monitor.CGSyncDataProtocol;

import java.util.Map;

/**
 * Data that the Flutter side syncs for monitoring goes into the app's log of record.
 */
public class SyncDataService implements CGSyncDataProtocol {

    @Override
    public void syncData(Map<String, String> map) {
        TLogUtil.iLog("monitor", "syncData", String.valueOf(map));
    }
}
