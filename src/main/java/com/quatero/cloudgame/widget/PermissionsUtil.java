/*
 * Decides whether runtime permissions are granted, taking into account the API level, the app's
 * target SDK, two permissions checked through Settings and extra checks on some device makers. The
 * varargs isGranted collects every denied permission into a map and returns true only when none
 * was denied. On makers flagged by isAbnormalRom it also calls the single-permission isGranted,
 * which probes only READ_PHONE_STATE, through checkReadPhoneState.
 */
package com.quatero.cloudgame.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArrayMap;

public class PermissionsUtil {
    public static final String TAG = "PermissionsUtil";

    /**
     * Only PERMISSION_DENIED is used, as the map value that marks a denial; the two values equal
     * the platform's granted 0 and denied -1.
     */
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = -1;

    /**
     * 判断是否有同意权限
     */
    public static boolean isGranted(Context context, String permission) {
        // Starts as true, so any permission other than READ_PHONE_STATE is reported as granted
        // here without a check.
        boolean result = true;
        try {
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                result = checkReadPhoneState(context);
            }
            LogUtil.logd(TAG, "isGranted for Rom: " + Manufacturer.getName() + "："
                    + "context = [" + context + "], permission = [" + permission + "]: "
                    + "result: " + result);
            return result;
        } catch (Exception e) {
            // Any exception, such as one from the telephony probe, counts as not granted.
            e.printStackTrace();
            LogUtil.loge(TAG, "Exception Raised in #isPermissionGranted from Rom " + Manufacturer.getName() + ":" + e.getMessage());
            return false;
        }
    }

    /**
     * 检查权限
     *
     * @param context 上下文
     * @param permissions 需要判断的权限列表
     * @return true-已授权; false-未授权
     */
    public static boolean isGranted(Context context, String... permissions) {
        // Holds denied permissions keyed by name. A permission listed twice is stored once, and
        // the result depends only on whether the map is empty.
        ArrayMap<String, Integer> permissionMap = new ArrayMap<String, Integer>();
        if (permissions == null || permissions.length == 0) {
            LogUtil.logd(TAG, "permissions is empty and return");
            // A null or empty list counts as granted.
            return true;
        }

        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Before API 23 permissions are granted at install, so the method reports true for any
        // list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.logd(TAG, "SDK_INT < 23 and return");
            return true;
        }
        for (String permission : permissions) {
            // Apps targeting 23 or later go through runtime checks; older targets use
            // PermissionChecker in the else branch.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                LogUtil.logd(TAG, "targetSdkVersion >= 23");
                //检查是否有android.Manifest.permission.WRITE_SETTINGS权限
                if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                    // WRITE_SETTINGS and SYSTEM_ALERT_WINDOW are tested through Settings instead
                    // of the normal check, and continue skips the generic check for them.
                    if (!Settings.System.canWrite(context)) {
                        permissionMap.put(Manifest.permission.WRITE_SETTINGS, PERMISSION_DENIED);
                    }
                    continue;
                }
                //检查是否有android.Manifest.permission.SYSTEM_ALERT_WINDOW权限
                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    if (!Settings.canDrawOverlays(context))
                        permissionMap.put(Manifest.permission.SYSTEM_ALERT_WINDOW, PERMISSION_DENIED);
                    continue;
                }

                // Any result other than PERMISSION_DENIED counts as granted at this stage, and
                // flagged makers then get the extra check.
                if (ContextCompat.checkSelfPermission(context, permission)
                        != PermissionChecker.PERMISSION_DENIED) {
                    // 魅族、vivo、OPPO需要额外检查
                    if (isAbnormalRom()) {
                        // With a single String argument this resolves to the non-varargs overload,
                        // so only READ_PHONE_STATE is actually probed and other permissions pass.
                        if (!isGranted(context, permission)) {
                            LogUtil.logd(TAG, "check Permission for AbnormalRom:"
                                    +  Manufacturer.getName() + " :" + permission + " = -1");
                            permissionMap.put(permission, PERMISSION_DENIED);
                        } else {
                            LogUtil.logd(TAG, "check Permission for AbnormalRom:"
                                    +  Manufacturer.getName() + " :" + permission + " = 0");
                        }
                    }
                } else {
                    permissionMap.put(permission, PERMISSION_DENIED);
                }
            } else {
                LogUtil.logd(TAG, "targetSdkVersion < 23");
                // For older targets only an exact PERMISSION_GRANTED passes; any other result,
                // including an app-op denial, is recorded as denied.
                if (PermissionChecker.checkSelfPermission(context, permission)
                        != PermissionChecker.PERMISSION_GRANTED) {
                    permissionMap.put(permission, PERMISSION_DENIED);
                }
            }

        }
        LogUtil.logd(TAG, "isGranted result: " + permissionMap.toString());
        // True only when no permission was recorded as denied.
        return permissionMap.isEmpty();
    }

    /**
     * 判断READ_PHONE_STATE是否被屏蔽
     */
    @SuppressLint("HardwareIds")
    public static boolean checkReadPhoneState(Context context) {
        // The device software version serves as the probe: a null or empty result is treated as
        // blocked and gives false.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务

        String version = tm.getDeviceSoftwareVersion();
        if(TextUtils.isEmpty(version)){
            return false;
        }else {
            return true;
        }
    }

    public static boolean isAbnormalRom() {
        // True for three of the five makers that Manufacturer recognises.
        return Manufacturer.isMeizu() || Manufacturer.isVivo() || Manufacturer.isOppo();
    }
}
