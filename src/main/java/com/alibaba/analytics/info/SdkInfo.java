/*
 * Contract for reading SDK and app identity values and a debug flag.
 */
package com.alibaba.analytics.info;

public interface SdkInfo {
    String getSdkVersion();
    String getAppVersion();
    String getAppKey();
    String getTtid();
    boolean isDebug();
}
