/*
 * Receives upload results from the SLS producer client and drives credential refresh. An OK result
 * clears the unauthorized counter, the two rejection ordinals count it up, and any other result is
 * only logged.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerResult;

class SlsProducerCallback implements LogProducerCallback {

    final CGSLSAnalyticsService service;
    final String appKey;

    SlsProducerCallback(CGSLSAnalyticsService service, String appKey) {
        this.service = service;
        this.appKey = appKey;
    }

    @Override
    public void onCall(int result, String requestId, String errorMessage, int logBytes, int compressedBytes) {
        // Switches on the enum ordinal of the mapped result, so the case numbers depend on the
        // declaration order of LogProducerResult.
        int ordinal = LogProducerResult.fromInt(result).ordinal();
        switch (ordinal) {
            case 0:
                service.mRetryTimes = 0;
                break;
            // result ordinals that mean the credentials are no longer accepted
            case 6:
            case 11: {
                service.mRetryTimes++;
                LogUtil.e(service.TAG, "send unauthorized! mRetryTimes ： " + service.mRetryTimes);
                // token失效自动刷新
                if (service.mRetryTimes == 1) {
                    service.refreshSLSConfigInfo(appKey);
                } else if (service.mRetryTimes > 10) {
                    service.mRetryTimes = 0;
                }
                break;
            }
            default:
                String error = result + ":" + errorMessage;
                LogUtil.e(service.TAG, " result ： " + error);
                break;
        }
    }
}
