/*
 * Reads facts about the running app from its context: version name, target SDK, process name and
 * package name. Each getter returns a fixed fallback ("" or 0) instead of throwing when the lookup
 * fails, except getAppPackageName, which calls the context directly.
 */
package app.device.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

public class AppUtils {

    /**
     * The versionName of this app's package, or "" when it can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getTargetSdkVersion(Context context) {
        try {
            return context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Name of the process this code runs in; "" when it is not found.
     */
    public static String getCurProcessName(Context context) {
        // On API 28 and later the platform gives the process name directly; older releases fall
        // back to searching the running processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when the process list is null, no entry has this pid, or the lookup threw.
        return "";
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }
}
