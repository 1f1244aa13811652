/*
 * Caches a device performance score in a static field. getScore loads it lazily from the app
 * lifecycle state key oldDeviceScore, falling back to the stored device_score preference and then
 * to -1. checkIfRunningInLowTierDevice treats scores 0 to 74 as low tier, and setDeviceScore
 * ignores scores of zero or less.
 */
package com.quatero.cloudgame.widget;

import com.taobao.application.common.AppLifecycleFacade;

/**
 * 性能分相关工具类
 */
public class DeviceUtil {


    public static final String TAG = "DeviceUtil";

    public static int sDeviceScore = -1;

    /**
     * 获取设备分
     */
    public static int getScore() {
        // A negative cached value, including a stored -1, triggers the lookup again on every call.
        if (sDeviceScore < 0) {
            sDeviceScore = AppLifecycleFacade.getState().getInt("oldDeviceScore", StorageTools.getPreferenceInt(ContextUtil.mContext, "device_score", -1));
            LogUtil.logd("deviceScore", "sDeviceScore: " + sDeviceScore);
        }
        return sDeviceScore;
    }

    /**
     * 是否是低质量设备（75分以下，性能分出错时不算）
     */
    public static boolean checkIfRunningInLowTierDevice() {
        int score = getScore();
        // Example: 60 counts as low tier, while 75 and -1 (no score) do not.
        return score >= 0 && score < 75;
    }

    public static void setDeviceScore(int score) {
        LogUtil.logd("QW.Device", "setDeviceScore: " + score);
        if (score > 0) {
            sDeviceScore = score;
        }
    }
}
