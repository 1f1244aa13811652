/*
 * Listener whose success and failure callbacks do nothing, used when a caller supplies no listener
 * of its own.
 */
package com.alibaba.cloudgame.base.analytics.alicloud;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;

class EmptySendListener implements BaseCGAnalyticsService.OnSendListener {

    @Override
    public void sendSuccess() {

    }

    @Override
    public void sendFail() {

    }
}
