/*
 * Builds the device fingerprint once as a fastjson object, as soon as AnalyticsManager has a
 * context.
 */
package com.alibaba.appmonitor.delegate;

import android.content.Context;

import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.device.fingerprint.FingerprintInfo;

/**
 * Meta of the AppMonitor logs: the device fingerprint, taken once.
 */
public class LogMeta {

    private static JSONObject meta;

    public static synchronized JSONObject get() {
        if (meta == null) {
            Context context = AnalyticsManager.getInstance().getContext();
            if (context == null) {
                // Before init there is no context. An empty object is returned and not cached, so
                // a later call tries again.
                return new JSONObject();
            }
            // The fingerprint is converted through its JSON text into a fastjson object.
            meta = JSON.parseObject(FingerprintInfo.toJsonObject(context).toString());
        }
        return meta;
    }
}
