/*
 * Builds a new map of the SDK and app versions, taken from SdkInfoImpl, for each AppMonitor log.
 */
package com.alibaba.appmonitor.delegate;

import com.alibaba.analytics.info.SdkInfoImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Args every AppMonitor log carries.
 */
public class CommonArgs {

    public static Map<String, String> build() {
        // A fresh map per call lets each caller add its own args without affecting other logs.
        Map<String, String> args = new HashMap<String, String>();
        args.put("sdk_version", SdkInfoImpl.getInstance().getSdkVersion());
        args.put("app_version", SdkInfoImpl.getInstance().getAppVersion());
        return args;
    }
}
