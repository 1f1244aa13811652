package app.device.util;

import android.text.TextUtils;

import com.ta.utdid2.android.utils.SystemProperties;

/**
 * YunOS is told by its version property; a TV build says "tv" in its build characteristics.
 */
public class YunOSUtils {

    private static boolean isYunOS() {
        return !TextUtils.isEmpty(getYunOSInfo());
    }

    private static boolean isTv() {
        return SystemProperties.get("ro.build.characteristics", "").contains("tv");
    }

    public static boolean isYunOSPhoneSystem() {
        return isYunOS() && !isTv();
    }

    public static boolean isYunOSTvSystem() {
        return isYunOS() && isTv();
    }

    public static String getYunOSUuid() {
        return SystemProperties.get("ro.aliyun.clouduuid", "");
    }

    public static String getYunOSInfo() {
        return SystemProperties.get("ro.yunos.version", "");
    }
}
