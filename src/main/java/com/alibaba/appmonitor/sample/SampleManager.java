package com.alibaba.appmonitor.sample;

import android.text.TextUtils;

import com.alibaba.analytics.core.config.ConfigManager;

import java.util.Arrays;

/**
 * Which monitor points are reported commit by commit: config "ap_detail" lists them as
 * "module$point", comma separated.
 */
public class SampleManager {

    private static final SampleManager instance = new SampleManager();

    public static SampleManager getInstance() {
        return instance;
    }

    public boolean isDetail(String module, String monitorPoint) {
        String detail = ConfigManager.getInstance().get("ap_detail");
        return !TextUtils.isEmpty(detail) && Arrays.asList(detail.split(",")).contains(module + "$" + monitorPoint);
    }
}
