/*
 * Listens for the analytics service's init result: success starts an async report of the agile
 * plugin asset config using the service's context, and failure is ignored.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;

class AnalyticsInitListener implements BaseCGAnalyticsService.OnInitListener {
    ACGGamePaaSService service;

    AnalyticsInitListener(ACGGamePaaSService service) {
        this.service = service;
    }

    public void initFailed(int errorCode, String errorString) {
    }

    public void initSuccess() {
        PluginReporter.reportAgilePluginConfigAsync(this.service.mContext);
    }
}
