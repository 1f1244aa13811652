/*
 * Reads the calling app's version name, version code and process name, using whichever API the
 * Android level offers. getVersionName and getVersionCode both go through getPackageInfo, which
 * turns a null context or any package-manager exception into null, so callers get "" or 0 rather
 * than an error.
 */
package com.alibaba.cloudgame.patch;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.util.List;

/**
 * Package and process facts for the plug-in manager's reports.
 */
public class AppInfoUtil {
    private static final String TAG = "AppInfoUtil";

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 0 when unknown.
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        // From API 28 the long version code is read; below that only the int field exists.
        return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }

    /**
     * Name of the calling process, "" when it cannot be found.
     */
    public static String getProcessName(Context context) {
        // On API 28 and later the name comes straight from Application and the context is not
        // needed, so a null context still gets a name there.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        if (context == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            // Below API 28 the running processes are scanned for the one whose pid matches this
            // process; no ActivityManager, no list or no match all end in "".
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.e(TAG, "getPackageInfo: " + e.getMessage());
            return null;
        }
    }
}
