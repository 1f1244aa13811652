/*
 * Holds SLS credentials, endpoint and validity times. They are filled either from the server's
 * JSON reply, using the JSONField names, or from preferences written by
 * CGSLSAnalyticsService.updateConfig. isIllegalConfig decides whether the config may be used:
 * every string must be non-empty and the time check must pass.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CGSLSConfigObject implements Serializable {

    @JSONField(name = "token")
    public String token;

    @JSONField(name = "accessKeyId")
    public String accessKeyId;

    @JSONField(name = "accessKeySecret")
    public String accessKeySecret;

    @JSONField(name = "logEndpoint")
    public String logEndpoint;

    @JSONField(name = "logProject")
    public String logProject;

    @JSONField(name = "logStore")
    public String logStore;

    @JSONField(name = "bizSig")
    public String bizSig;

    @JSONField(name = "currentTime")
    public long currentTime;

    @JSONField(name = "expireTime")
    public long expireTime;

    /**
     * Compares the two stored numbers, not the device clock: currentTime 100 with expireTime 90 is
     * expired, while equal values are not.
     */
    public boolean isExpired() {
        return currentTime > expireTime;
    }

    public boolean isIllegalConfig() {
        // Counts as unusable if any of the seven strings is null or empty, or if it is expired;
        // for example, a missing bizSig alone forces a remote refresh at init.
        return TextUtils.isEmpty(logProject)
                || TextUtils.isEmpty(logStore)
                || TextUtils.isEmpty(accessKeyId)
                || TextUtils.isEmpty(accessKeySecret)
                || TextUtils.isEmpty(logEndpoint)
                || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(bizSig)
                || isExpired();
    }

    @Override
    public String toString() {
        // secrets are masked so they never end up in logs
        return "CGSLSConfigObject{" +
                "token='" + (TextUtils.isEmpty(token) ? token : "***") + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + (TextUtils.isEmpty(accessKeySecret) ? accessKeySecret : "***") + '\'' +
                ", currentTime=" + currentTime +
                ", expireTime=" + expireTime +
                ", bizSig='" + bizSig + '\'' +
                ", logEndpoint='" + logEndpoint + '\'' +
                ", logProject='" + logProject + '\'' +
                ", logStore='" + logStore + '\'' +
                '}';
    }

    /**
     * Lets fastjson create an instance when it parses the server reply into this class.
     */
    public CGSLSConfigObject() {
    }

    public CGSLSConfigObject(Context context) {
        token = StorageTools.getPreference(context, "token");
        accessKeyId = StorageTools.getPreference(context, "access_id");
        accessKeySecret = StorageTools.getPreference(context, "access_key");
        logEndpoint = StorageTools.getPreference(context, "end_point");
        logProject = StorageTools.getPreference(context, "project");
        logStore = StorageTools.getPreference(context, "log_store");
        bizSig = StorageTools.getPreference(context, "biz_sig");
        // Times missing from storage stay 0, and with both at 0 the config is not expired. A
        // stored value that is not a number makes Long.parseLong throw NumberFormatException out
        // of this constructor.
        String currentTime = StorageTools.getPreference(context, "currentTime");
        if (!TextUtils.isEmpty(currentTime)) {
            this.currentTime = Long.parseLong(currentTime);
        }
        String expireTime = StorageTools.getPreference(context, "expireTime");
        if (!TextUtils.isEmpty(expireTime)) {
            this.expireTime = Long.parseLong(expireTime);
        }
    }
}
