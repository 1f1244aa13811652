/*
 * Reports the send outcome for a CGSLSAnalyticsService event: success goes to the debug log and
 * failure to the error log, both under that service's TAG.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;

/**
 * Logs whether the producer took an event.
 */
class SlsSendListener implements BaseCGAnalyticsService.OnSendListener {
    /**
     * Held only for its TAG.
     */
    final CGSLSAnalyticsService service;

    SlsSendListener(CGSLSAnalyticsService service) {
        this.service = service;
    }

    @Override
    public void sendSuccess() {
        LogUtil.d(service.TAG, "sls log send success");
    }

    @Override
    public void sendFail() {
        LogUtil.e(service.TAG, "sls log send failed");
    }
}
