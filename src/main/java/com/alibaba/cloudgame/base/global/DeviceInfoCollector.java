/*
 * Builds the device map attached to analytics logs: the constructor stores the fixed build fields
 * once, collectRuntimeInfo overwrites network and orientation on each call, and getDeviceInfo
 * hands out the live map, so later refreshes show through to anyone holding it.
 */
package com.alibaba.cloudgame.base.global;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.alibaba.cloudgame.base.utils.NetworkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device fields for the SDK's analytics logs: the fixed ones are read once, collectRuntimeInfo
 * refreshes the ones that change while the app runs. All values are Strings.
 */
public class DeviceInfoCollector {
    /**
     * A ConcurrentHashMap lets a refresh run while another thread reads the map; it rejects null
     * values, which is why every write goes through put.
     */
    private final Map<String, Object> mDeviceInfo = new ConcurrentHashMap<>();

    public DeviceInfoCollector(Context context) {
        put("brand", Build.BRAND);
        put("device_model", Build.MODEL);
        put("os", "Android");
        put("os_version", Build.VERSION.RELEASE);
        put("api_level", String.valueOf(Build.VERSION.SDK_INT));
        if (context != null) {
            put("package_name", context.getPackageName());
        }
    }

    public void collectRuntimeInfo(Context context) {
        if (context == null) {
            return;
        }
        put("network", NetworkUtils.getNetworkType(context));
        int orientation = context.getResources().getConfiguration().orientation;
        // Any orientation other than landscape, including undefined, is reported as portrait.
        put("orientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
    }

    public Map<String, Object> getDeviceInfo() {
        return mDeviceInfo;
    }

    private void put(String key, String value) {
        if (value != null) {
            mDeviceInfo.put(key, value);
        }
    }
}
