/*
 * Handles the reply to the SLS config request by parsing it into CGSLSConfigObject. A complete,
 * unexpired config is installed on the service, persisted and applied, and init success is
 * reported once. Any other outcome reports an initFailed code to the listener. isRefreshingToken
 * is cleared after every outcome.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.model.CGHttpCallBack;
import com.alibaba.cloudgame.service.model.CGHttpResponse;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

class SlsConfigCallback implements CGHttpCallBack {

    final CGSLSAnalyticsService service;

    SlsConfigCallback(CGSLSAnalyticsService service) {
        this.service = service;
    }

    @Override
    public void callBack(CGHttpResponse result) {
        if (result != null) {
            // the response carries credentials, so its content is not logged
            LogUtil.e(service.TAG, "remote logConfig received");
            try {
                CGSLSConfigObject configObject = null;
                // The reply shape follows the cluster type chosen in refreshSLSConfigInfo:
                // CLUSTER_YUANJING wraps the config in a model field, while other clusters send it
                // at the top level.
                if (CGConfig.getInstance().getServiceClusterType().equals(CGServiceClusterType.CLUSTER_YUANJING)) {
                    JSONObject jsonObject = JSON.parseObject(result.dataJson);
                    if (jsonObject != null) {
                        configObject = JSON.parseObject(jsonObject.getString("model"), CGSLSConfigObject.class);
                    }
                } else {
                    configObject = JSON.parseObject(result.dataJson, CGSLSConfigObject.class);
                }
                if (configObject != null && !configObject.isIllegalConfig()) {
                    // Must be assigned before updateConfig, which persists and applies whatever
                    // mCgSlsConfigObject holds.
                    service.mCgSlsConfigObject = configObject;
                    service.updateConfig();
                    if (!service.hasInit && service.mOnInitListener != null) {
                        LogUtil.e(service.TAG, "remote LogConfigInfo success ! ");
                        service.hasInit = true;
                        service.mOnInitListener.initSuccess();
                        // mRetryTimes is cleared here only together with the first initSuccess.
                        service.mRetryTimes = 0;
                    }
                } else {
                    // Error codes: -1 means no complete config was parsed, -2 means parsing or applying
                    // threw, -3 means no response. These reach the listener even after an earlier
                    // success.
                    if (service.mOnInitListener != null) {
                        service.mOnInitListener.initFailed(-1, "config data is null");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (service.mOnInitListener != null) {
                    service.mOnInitListener.initFailed(-2, "data exception");
                }
            }
        } else {
            LogUtil.e(service.TAG, "response result is null");
            if (service.mOnInitListener != null) {
                service.mOnInitListener.initFailed(-3, "data is null");
            }
        }
        // Reached after every branch, since exceptions from parsing or applying are caught above.
        service.isRefreshingToken = false;
    }
}
