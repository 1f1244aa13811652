package com.alibaba.cloudgame.base.global;

import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;

/**
 * Process-wide SDK settings chosen at init. The cluster stays null until the first init sets it.
 */
public class CGConfig {
    /**
     * Debug output of the SDK's thread pools.
     */
    public boolean enableGloabalLog = false;

    private volatile CGServiceClusterType mServiceClusterType;
    private volatile CGJSRuntimeType mJSRuntimeType = CGJSRuntimeType.WEBVIEW;

    private static class InstanceHolder {
        static final CGConfig INSTANCE = new CGConfig();
    }

    public static CGConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public CGServiceClusterType getServiceClusterType() {
        return mServiceClusterType;
    }

    public void setServiceClusterType(CGServiceClusterType serviceClusterType) {
        mServiceClusterType = serviceClusterType;
    }

    public CGJSRuntimeType getJSRuntimeType() {
        return mJSRuntimeType;
    }

    public void setJSRuntimeType(CGJSRuntimeType jsRuntimeType) {
        mJSRuntimeType = jsRuntimeType;
    }
}
