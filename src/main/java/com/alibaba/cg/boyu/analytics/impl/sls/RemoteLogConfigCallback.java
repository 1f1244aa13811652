/*
 * Handles the HTTP reply carrying the SLS credentials and turns its result value into a
 * CGSLSConfigObject. It swaps in the endpoint, project and store for the service's env, then
 * installs the config on SlsAnalyticsService if isIllegalConfig passes. Failures go to the
 * service's init listener as -1 for an unusable config, -2 for an exception and -3 for a missing
 * response or data. The service's isRefreshingToken flag is cleared on every path.
 */
package com.alibaba.cg.boyu.analytics.impl.sls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.widget.LogUtil;

import app.http.model.HttpCallback;
import app.http.model.HttpResponse;

class RemoteLogConfigCallback implements HttpCallback {
    final SlsAnalyticsService service;

    RemoteLogConfigCallback(SlsAnalyticsService analyticsService) {
        this.service = analyticsService;
    }

    @Override
    public void onResponse(HttpResponse result) {
        if (result != null) {
            try {
                JSONObject dataObject = JSON.parseObject(result.dataJson);
                // the response carries access keys and a security token, so its content is not logged
                LogUtil.logd(service.TAG, "remote logConfig received");
                if (dataObject == null) {
                    LogUtil.loge(service.TAG, "result.dataJson to object is null");
                    if (null != service.mOnInitListener) {
                        service.mOnInitListener.initFailed(-3, "data is null");
                    }
                    // This branch returns early, so it clears the flag itself instead of reaching
                    // the reset at the end.
                    service.isRefreshingToken = false;
                    return;
                }
                // The result value is read as text and parsed again into the typed object, which
                // keeps its field defaults where keys are missing.
                String resultStr = dataObject.getString("result");
                CGSLSConfigObject cgSLSConfigObject = JSON.parseObject(resultStr, CGSLSConfigObject.class);
                if (cgSLSConfigObject != null) {
                    // env 1 is pre-release (as in refreshSlsConfig and XEnv), env 0 production.
                    if (service.env == 1) {
                        cgSLSConfigObject.logEndpoint = service.testLogEndpoint;
                        cgSLSConfigObject.logProject = service.testLogProject;
                        cgSLSConfigObject.logStore = service.testLogStore;
                    } else if (service.env == 0) {
                        cgSLSConfigObject.logEndpoint = service.formalLogEndpoint;
                        cgSLSConfigObject.logProject = service.formalLogProject;
                        cgSLSConfigObject.logStore = service.formalLogStore;
                    }
                }
                // The env override is applied before validation, so empty test or formal settings
                // on the service make the config illegal.
                if (cgSLSConfigObject != null && !cgSLSConfigObject.isIllegalConfig()) {
                    service.mCgSlsConfigObject = cgSLSConfigObject;
                    service.updateConfig();
                    // hasInit lets initSuccess fire only for the first good config; later
                    // refreshes only replace mCgSlsConfigObject and call updateConfig.
                    if (!service.hasInit && null != service.mOnInitListener) {
                        LogUtil.logd(service.TAG, "remote LogConfigInfo success ! ");
                        service.hasInit = true;
                        service.mOnInitListener.initSuccess();
                    }
                } else if (null != service.mOnInitListener) {
                    service.mOnInitListener.initFailed(-1, "config data is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != service.mOnInitListener) {
                    service.mOnInitListener.initFailed(-2, "data exception");
                }
            }
        } else {
            LogUtil.loge(service.TAG, "response result is null");

            if (null != service.mOnInitListener) {
                service.mOnInitListener.initFailed(-3, "data is null");
            }
        }
        service.isRefreshingToken = false;

    }
}
