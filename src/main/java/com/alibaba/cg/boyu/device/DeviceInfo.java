/*
 * Collects device and app attributes into a string-keyed map for reporting. The constructor fills
 * the fixed ones: model, brand, API level, OS release and package name. fillDynamicInfo then adds
 * or overwrites carrier, resolution, dpi and network type, so it must run before getParams if
 * those are wanted. getParams returns the live map, so later fills show through to earlier
 * callers. The model is resolved once per instance, using hidden system properties read by
 * reflection as a fallback and to qualify some TV model names.
 */
package com.alibaba.cg.boyu.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.cg.base.util.NetworkUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    private Map<String, Object> params;
    /**
     * Cache for getDeviceModel, where null means not yet resolved; field initializers run before
     * the constructor body, so the constructor's call still sees null.
     */
    private String deviceModel  =  null;

    public DeviceInfo(Context context) {
        this.params = new HashMap<>();
        this.params.put("device_model", getDeviceModel());
        this.params.put("brand", Build.BRAND);
        this.params.put("api_level", String.valueOf(Build.VERSION.SDK_INT));
        this.params.put("device_type", "Android");
        this.params.put("os_version", Build.VERSION.RELEASE);
        this.params.put("package_name", getAppPackageName(context));
    }


    /**
     * Starts from Build.MODEL and falls back to ro.product.model when that is empty or "unknown".
     * Three groups of TV model names then get a qualifier joined with "_prefix_". For example, a
     * model in the first group with ro.product.device "abc" becomes "<model>_prefix_abc". The
     * second group drops the model entirely and uses a fixed lowercase name plus ro.build.id.
     */
    private String getDeviceModel(){


        if(deviceModel == null) {

            deviceModel  = Build.MODEL;

            //型号为空或unknown时从系统属性读取
            if(TextUtils.isEmpty(deviceModel) || "unknown".equalsIgnoreCase(deviceModel)){
                    deviceModel = getSystemProperty("ro.product.model","");

            }

            if("VIDAA_TV".equalsIgnoreCase(deviceModel)) { // 海信
                String product = getSystemProperty("ro.product.device","");
                deviceModel = deviceModel + "_prefix_" + product;
            } else if(("长虹智能电视".equalsIgnoreCase(deviceModel))
                    || "ChangHong Android TV".equalsIgnoreCase(deviceModel)) { // 长虹
                String buildId = getSystemProperty("ro.build.id","");
                deviceModel = "changhong"  + "_prefix_" + buildId;
            } else if("FFALCON Android TV".equalsIgnoreCase(deviceModel)
                    || "TCL Android TV".equalsIgnoreCase(deviceModel)){ //tcl

                // Prefers ro.hardware.version_id and uses ro.build.id only when the first is empty
                // or unreadable.
                String versionId = getSystemProperty("ro.hardware.version_id","");
                if(TextUtils.isEmpty(versionId)){
                    versionId = getSystemProperty("ro.build.id","");
                }
                deviceModel = deviceModel  + "_prefix_" + versionId;
            }

        }

        return deviceModel;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }


    /**
     * Checks the permission for this process's own pid and uid and returns a
     * PackageManager.PERMISSION_* code; a null name throws before any system call.
     */
    private int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static String getAppPackageName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.packageName : "";
    }


    /**
     * Any lookup failure is printed and returned as null, which getAppPackageName turns into an
     * empty string.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns "" for a null context or a non-positive size. From API 17 the display's real size is
     * used; older versions use the resource display metrics. The longer side is always written
     * first, so a 1080 by 2340 portrait screen gives "2340x1080" in either orientation.
     */
    private static String getResolution(Context context) {
        if (context == null) {
            return "";
        }
        int width = 0;
        int height = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point outSize = new Point();
            display.getRealSize(outSize);
            width = outSize.x;
            height = outSize.y;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        if (width <= 0 || height <= 0) {
            return "";
        }

        int w = Math.max(width, height);
        int h = Math.min(width, height);

        return w + "x" + h;
    }

    /**
     * Calls the static android.os.SystemProperties.get(key, def) by reflection, so the receiver
     * passed to invoke is ignored; any failure is printed and defValue is returned.
     */
    private String getSystemProperty(String key, String defValue) {
        String value = defValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

    public Map<String, Object> getParams() {
        return this.params;
    }

    /**
     * Re-reads four values that can change at run time; a second call simply overwrites the same
     * keys.
     */
    public void fillDynamicInfo(Context context) {
        params.put("carrier", getCarrier(context));
        params.put("resolution", getResolution(context));
        // as text, like the other fields: the SLS log takes only String values
        params.put("dpi", String.valueOf(getDensityDpi(context)));
        params.put("access", NetworkUtil.getNetworkType(context));
    }


    public String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int hasReadPhoneStatePermission = this.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
        // Without READ_PHONE_STATE the literal "unknow" is stored instead of the operator name.
        return hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED ? telephonyManager.getNetworkOperatorName() : "unknow";
    }
}
