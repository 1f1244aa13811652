/*
 * Holds the log-service credentials and destination that fastjson reads from a remote config
 * reply, with JSONField names mapping the reply's keys to fields. isIllegalConfig is the check a
 * caller runs before adopting a config. It fails when any required string is empty or the expiry
 * check trips.
 */
package com.alibaba.cg.boyu.analytics.impl.sls;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * SLS Default Config
 */

public class CGSLSConfigObject implements Serializable {

    @JSONField(name = "securityToken")
    public String token;

    @JSONField(name = "accessKeyId")
    public String accessKeyId;

    @JSONField(name = "accessKeySecret")
    public String accessKeySecret;

    @JSONField(name = "currentTime")
    public long currentTime;

    @JSONField(name = "expiration")
    public long expireTime;

    @JSONField(name = "bizSig")
    public String bizSig;

    /**
     * These defaults stay when the reply omits the key; RemoteLogConfigCallback overwrites
     * endpoint, project and store when env is 0 or 1.
     */
    @JSONField(name = "endpoint")
    public String logEndpoint = "cn-hangzhou.log.aliyuncs.com";

    @JSONField(name = "logProject")
    public String logProject = "boyu-sls";

    @JSONField(name = "logStore")
    public String logStore = "boyu-log";

    public CGSLSConfigObject() {
    }

    public CGSLSConfigObject(Context context) {
    }

    /**
     * Compares two values from the same reply, not the device clock: currentTime 100 with
     * expiration 90 counts as expired, and both left at 0 does not.
     */
    public boolean isExpired() {
        return currentTime > expireTime;
    }

    /**
     * Seven strings must be non-empty, and TextUtils.isEmpty treats null and "" alike, so a reply
     * missing bizSig or securityToken is rejected.
     */
    public boolean isIllegalConfig() {
        return TextUtils.isEmpty(logProject) || TextUtils.isEmpty(logStore)
                || TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)
                || TextUtils.isEmpty(logEndpoint) || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(bizSig) || isExpired();

    }

    @Override
    public String toString() {
        return "CGSLSConfigObject{" +
                "token='" + token + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", currentTime=" + currentTime +
                ", expireTime=" + expireTime +
                ", bizSig='" + bizSig + '\'' +
                ", logEndpoint='" + logEndpoint + '\'' +
                ", logProject='" + logProject + '\'' +
                ", logStore='" + logStore + '\'' +
                '}';
    }
}
