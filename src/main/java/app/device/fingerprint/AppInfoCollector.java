/*
 * Builds a flat string map of app and process facts for the device fingerprint: version name,
 * target SDK, three permission flags, process id and name, package name, collection time and the
 * SDK version constant. Every value is stored as a string, with booleans turned into "1" or "0"
 * and numbers joined to an empty string. FingerprintInfo merges this map last, so its keys win
 * over any same-named key from the other collectors.
 */
package app.device.fingerprint;

import android.content.Context;
import android.os.Process;

import app.device.permission.PermissionChecker;
import app.device.sdk.SdkInfo;
import app.device.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class AppInfoCollector {

    private static final String KEY_A1 = "A1";

    /**
     * 应用版本
     */
    private static final String KEY_A2 = "A2";

    private static final String KEY_A3 = "A3";

    private static final String KEY_A4 = "A4";

    private static final String KEY_A5 = "A5";

    private static final String KEY_A6 = "A6";

    /**
     * 当前进程pid
     */
    private static final String KEY_A7 = "A7";

    /**
     * 当前进程名
     */
    private static final String KEY_A8 = "A8";

    /**
     * 当前应用包名
     */
    private static final String KEY_A9 = "A9";

    /**
     * 采集时间
     */
    private static final String KEY_A10 = "A10";

    private static final String KEY_A11 = "A11";

    private static final String KEY_A13 = "A13";

    private static final String KEY_A14 = "A14";

    private static final String KEY_A15 = "A15";

    /**
     * A fresh map is built on each call, so A10 holds the moment of this call as
     * System.currentTimeMillis() in decimal text.
     */
    static Map<String, String> collectAppInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();

        map.put(KEY_A2, AppUtils.getAppVersionName(context));
        map.put(KEY_A3, AppUtils.getTargetSdkVersion(context) + "");
        // Each permission check becomes "1" when granted and "0" otherwise, so these keys are
        // present even when the permission is missing.
        map.put(KEY_A4, PermissionChecker.hasWriteStoragePermission(context) ? "1" : "0");
        map.put(KEY_A5, PermissionChecker.hasReadPhoneStatePermission(context) ? "1" : "0");
        map.put(KEY_A6, PermissionChecker.hasFineLocationPermission(context) ? "1" : "0");
        map.put(KEY_A7, Process.myPid() + "");
        map.put(KEY_A8, AppUtils.getCurProcessName(context));
        map.put(KEY_A9, AppUtils.getAppPackageName(context));
        map.put(KEY_A10, System.currentTimeMillis() + "");
        map.put(KEY_A15, SdkInfo.SDK_VERSION);

        return map;
    }

}
