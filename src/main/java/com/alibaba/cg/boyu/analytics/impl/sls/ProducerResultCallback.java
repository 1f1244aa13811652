/*
 * Turns the SLS log producer's integer result into a LogProducerResult and acts on it. Success is
 * only logged. Invalid parameters or an unauthorized send make the owning service fetch its SLS
 * config again. Any other result is logged with its code and message.
 */
package com.alibaba.cg.boyu.analytics.impl.sls;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.quatero.cloudgame.widget.LogUtil;

class ProducerResultCallback implements LogProducerCallback {
    final SlsAnalyticsService service;

    ProducerResultCallback(SlsAnalyticsService analyticsService) {
        this.service = analyticsService;
    }

    @Override
    public void onCall(int resultCode, String requestId, String errorMessage, int logBytes, int compressedBytes) {
        LogProducerResult logProducerResult = LogProducerResult.fromInt(resultCode);
        switch (logProducerResult) {
            case LOG_PRODUCER_OK:
                LogUtil.logd(service.TAG, "LOG_PRODUCER_OK");
                break;
            // Falls through, so invalid parameters are handled like an unauthorized send, log text
            // included.
            case LOG_PRODUCER_PARAMETERS_INVALID:
            case LOG_PRODUCER_SEND_UNAUTHORIZED:
                LogUtil.loge(service.TAG, "send unauthorized!");
                //此种情况下，重新获取SLS配置
                service.refreshSlsConfig();
                break;
            default:
                LogUtil.logd(service.TAG, " result \uff1a " + (resultCode + ":" + errorMessage));
                break;
        }

    }
}
