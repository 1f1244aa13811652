/*
 * Gathers device and app facts once, in the constructor, into the systemInfo map under fixed keys.
 * The package name, OS name, OS version and utdid are also kept as public fields. Values come from
 * Build fields, the package manager, the display, sysfs, system properties and
 * ACGGamePaaSService.getUtilManager(), which must return a non-null manager before construction.
 * getSystemInfoMap hands out the same mutable map, so changes made by callers show up in later
 * reads.
 */
package com.alibaba.cloudgame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.NetworkUtils;
import com.ut.device.UTDevice;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SystemInfo {
    private Context mContext;
    public String appPackageKey;
    private String deviceModel = null;
    public String os;
    public String osVersion;
    public Map<String, Object> systemInfo = new HashMap<>();
    public String utdid;

    public SystemInfo(Context context) {
        this.mContext = context;
        this.utdid = UTDevice.getUtdid(context);
        LogUtil.e("SystemInfo", "SystemInfo utdid:" + this.utdid);
        this.appPackageKey = getAppPackageName(context);
        this.os = "Android";
        this.osVersion = Build.VERSION.RELEASE;
        this.systemInfo.put("appPackageKey", this.appPackageKey);
        this.systemInfo.put("brand", Build.BRAND);
        this.systemInfo.put("btype", getDeviceModel());
        this.systemInfo.put("utdid", this.utdid);
        this.systemInfo.put("network", NetworkUtils.getNetworkType(context));
        this.systemInfo.put("os", this.os);
        this.systemInfo.put("osVer", this.osVersion);
        this.systemInfo.put("resolution", getResolution(context));
        this.systemInfo.put("cpuModel", getCpuAbi());
        this.systemInfo.put("cpuNumber", Integer.valueOf(countCpuCores()));
        this.systemInfo.put("sdkVersion", ACGGamePaaSService.getUtilManager().getVersion());
        this.systemInfo.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        this.systemInfo.put("from", "android");
        this.systemInfo.put("dpi", Integer.valueOf(getScreenDpi(context)));
    }

    /**
     * Counts the entries in /sys/devices/system/cpu/ that CpuFileFilter accepts. Returns -1 when a
     * SecurityException blocks the listing and 0 when listFiles returns null.
     */
    private int countCpuCores() {
        int cores = -1;
        try {
            File[] cpuDirs = new File("/sys/devices/system/cpu/").listFiles(new CpuFileFilter(this));
            cores = cpuDirs != null ? cpuDirs.length : 0;
        } catch (SecurityException e) {
        }
        return cores;
    }

    /**
     * Built once and cached in deviceModel; later calls return the cached string.
     */
    private String getDeviceModel() {
        if (this.deviceModel == null) {
            this.deviceModel = Build.MODEL;
            // An empty or "unknown" Build.MODEL falls back to the ro.product.model property, which
            // may also be empty.
            if (TextUtils.isEmpty(this.deviceModel) || "unknown".equalsIgnoreCase(this.deviceModel)) {
                this.deviceModel = getSystemProperty("ro.product.model", "");
            }
            // Three groups of generic TV model strings get device details added. The first appends
            // "_prefix_" and ro.product.device, so device d gives "<model>_prefix_d". The second
            // replaces the model with a fixed prefix plus ro.build.id. The third appends
            // "_prefix_" and ro.hardware.version_id, or ro.build.id when that is empty.
            if ("VIDAA_TV".equalsIgnoreCase(this.deviceModel)) {
                this.deviceModel += "_prefix_" + getSystemProperty("ro.product.device", "");
            } else if ("长虹智能电视".equalsIgnoreCase(this.deviceModel) || "ChangHong Android TV".equalsIgnoreCase(this.deviceModel)) {
                this.deviceModel = "changhong_prefix_" + getSystemProperty("ro.build.id", "");
            } else if ("FFALCON Android TV".equalsIgnoreCase(this.deviceModel) || "TCL Android TV".equalsIgnoreCase(this.deviceModel)) {
                String systemProperty = getSystemProperty("ro.hardware.version_id", "");
                if (TextUtils.isEmpty(systemProperty)) {
                    systemProperty = getSystemProperty("ro.build.id", "");
                }
                this.deviceModel += "_prefix_" + systemProperty;
            }
        }
        return this.deviceModel;
    }

    /**
     * Gives an empty string when the package info lookup throws.
     */
    public static String getAppPackageName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            return packageInfo.packageName;
        }
        return "";
    }

    public static int getScreenDpi(Context context) {
        return Build.VERSION.SDK_INT >= 4 ? context.getResources().getDisplayMetrics().densityDpi : -1;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Only packageName is read from the result; any exception yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts the long side first, whatever the orientation, so a real size of 1080 by 2340 gives
     * "2340x1080". A null context or a non-positive side gives an empty string.
     */
    private static String getResolution(Context context) {
        if (context == null) {
            return "";
        }
        int i = 0;
        int i2 = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            // getRealSize, available from API 17, measures the full display without subtracting
            // system decorations.
            defaultDisplay.getRealSize(point);
            i2 = point.x;
            i = point.y;
        } else {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The order of width and height does not matter here, since only the larger and
            // smaller values are used below.
            i2 = displayMetrics.heightPixels;
            i = displayMetrics.widthPixels;
        }
        if (i <= 0 || i2 <= 0) {
            return "";
        }
        return Math.max(i, i2) + "x" + Math.min(i, i2);
    }

    /**
     * SystemProperties is not public API, so it is reached by reflection. Any failure returns the
     * defaultValue.
     */
    private String getSystemProperty(String key, String defaultValue) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class, String.class}).invoke(null, new Object[]{key, defaultValue});
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getSystemInfoMap() {
        return this.systemInfo;
    }

    /**
     * Reduces the ABI list to one of three names, preferring 64-bit ARM. A list of "arm64-v8a" and
     * "armeabi-v7a" gives "arm64-v8a", and a list with neither ARM name, such as only "x86", gives
     * "armeabi".
     */
    public static String getCpuAbi() {
        String[] abis;
        if (Build.VERSION.SDK_INT >= 21) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        String abiList = Arrays.toString(abis);
        if (TextUtils.isEmpty(abiList)) {
            return "";
        }
        return abiList.contains("arm64-v8a") ? "arm64-v8a" : abiList.contains("armeabi-v7a") ? "armeabi-v7a" : "armeabi";
    }
}
