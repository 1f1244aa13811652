/*
 * A lazily created, process-wide SdkInfo whose every answer is a fixed constant.
 */
package com.alibaba.analytics.info;

public class SdkInfoImpl implements SdkInfo {

    private static String VERSION = "6.5.8.20";
    private static SdkInfoImpl s_instance;

    private SdkInfoImpl() {
    }

    /**
     * Synchronized so that two first calls at once cannot create two instances.
     */
    public static synchronized SdkInfoImpl getInstance() {
        if (s_instance == null) {
            s_instance = new SdkInfoImpl();
        }
        return s_instance;
    }

    @Override
    public String getSdkVersion() {
        return VERSION;
    }

    @Override
    public String getAppVersion() {
        // Reports the same string as the SDK version.
        return VERSION;
    }

    @Override
    public String getAppKey() {
        // The key and the ttid come back empty, and debug is always off.
        return "";
    }

    @Override
    public String getTtid() {
        return "";
    }

    @Override
    public boolean isDebug() {
        return false;
    }

}
