/*
 * Reports the outcome of an analytics send only by logging it under the SlsAnalyticsService tag;
 * neither outcome changes state or retries.
 */
package com.alibaba.cg.boyu.analytics.impl.sls;

import com.alibaba.cg.boyu.analytics.AnalyticsService;
import com.quatero.cloudgame.widget.LogUtil;

class LogSendStatusCallback implements AnalyticsService.SendCallback {
    final SlsAnalyticsService service;

    LogSendStatusCallback(SlsAnalyticsService analyticsService) {
        this.service = analyticsService;
    }

    @Override
    public void sendFail() {
        LogUtil.logd(service.TAG, "sls log send failed");
    }

    @Override
    public void sendSuccess() {
        LogUtil.logd(service.TAG, "sls log send success");
    }
}
