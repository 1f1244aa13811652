/*
 * Sends analytics events through AlicloudCommonAnalytics. init builds the client from the values
 * given to the base class and reports success at once. Each commitEvent forwards to the client and
 * turns its boolean result into a success or failure call on the send listener.
 */
package com.alibaba.cloudgame.base.analytics.alicloud;

import android.app.Application;
import android.content.Context;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.sdk.android.common.analytics.AlicloudCommonAnalytics;

import java.util.Map;

public class AlicloudAnalyticsService extends BaseCGAnalyticsService {
    private AlicloudCommonAnalytics commonAnalytics;

    @Override
    public void init(Context context, final String appKey, String accessKey, String accessSecret,
                           final String serviceName, OnInitListener onInitListener) {
        super.init(context, appKey, accessKey, accessSecret, serviceName, onInitListener);
        // The application context is cast to Application, so init throws ClassCastException if it
        // is any other kind of Context.
        commonAnalytics = new AlicloudCommonAnalytics.cga().
                cga(((Application) context.getApplicationContext())).
                cgn(appKey).
                cga(5).
                cgc(true).
                cgp(mAppVersion).
                cgq(mBizId).
                build();
        // Success is reported right after the builder returns, with no network round trip, and
        // nothing in init ever calls a failure callback.
        if (mOnInitListener != null) {
            mOnInitListener.initSuccess();
        }
    }

    @Override
    public void commitEvent(String moduleName, String functionName, Map<String, Object> u) {
        // Passes a no-op listener so the four-argument path always has a listener to call.
        commitEvent(moduleName, functionName, u, new EmptySendListener());
    }

    @Override
    public void commitEvent(String moduleName, String functionName, Map<String, Object> u, OnSendListener onSendListener) {
        if (commonAnalytics != null) {
            boolean result = commonAnalytics.commitEvent(moduleName, functionName, u);
            if (onSendListener != null) {
                if (result) {
                    onSendListener.sendSuccess();
                } else {
                    onSendListener.sendFail();
                }
            }
        } else {
            // Events committed before init are dropped with only this log line, and the listener
            // gets neither callback.
            LogUtil.e("BaseCGAnalyticsService", "AlicloudCommonAnalytics is null");
        }
    }

}
