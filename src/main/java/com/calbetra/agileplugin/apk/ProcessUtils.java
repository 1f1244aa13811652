/*
 * Process and service helpers keyed on process names: stopping the services of, then killing,
 * running processes whose names appear in a list; deciding whether the current process is the main
 * one or one of the names from DynamicProxyManager.listProxyNames(); and checking whether a
 * component runs in its application's default process. The current process name is found once
 * through ActivityManager by matching this pid, then cached in a static field that each check
 * reads through getProcessName.
 */
package com.calbetra.agileplugin.apk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.dynamic.DynamicProxyManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ProcessUtils {

    /**
     * Cached name of this process; it stays null until a running process with this pid is found,
     * so a failed lookup is retried on the next call.
     */
    private static String mProcessName;

    /**
     * 杀进程
     *
     * @param context
     * @param processList 进程列表
     */
    public static void killProcesses(Context context, List<String> processList) {
        // Services in the listed processes are asked to stop before the processes are killed.
        // Names must match exactly, and any error, such as a null list, is printed and ends the
        // method.
        try {
            stopServices(context, processList);
            Set<String> processNameSet = new HashSet<>(processList);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                for (int index = 0; index < procList.size(); index++) {
                    ActivityManager.RunningAppProcessInfo rpi = procList.get(index);
                    if (processNameSet.contains(rpi.processName)) {
                        Log.e("APlugin", "kill process name: " + rpi.processName + " pid: " + rpi.pid);
                        android.os.Process.killProcess(rpi.pid);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void stopServices(Context context, List<String> processList) {
        try {
            Set<String> processNameSet = new HashSet<>(processList);
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                String pkg = context.getPackageName();
                // Asks for at most 4095 running services and stops each whose process name is in
                // the set; a null entry is skipped.
                List<ActivityManager.RunningServiceInfo> serviceInfoList = am.getRunningServices(4095);
                for (ActivityManager.RunningServiceInfo rsi : serviceInfoList) {
                    if (rsi != null && processNameSet.contains(rsi.process)) {
                        Log.e("APlugin", "stop service: " + rsi.service);
                        stopServiceForPackage(context, rsi.service, pkg);
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("APlugin", "stop all services fail, ", e);
        }
    }

    /**
     * The Intent names both the component and this app's package, so stopService is aimed at that
     * exact service.
     */
    private static void stopServiceForPackage(Context context, ComponentName name, String pkg) {
        Intent intent = new Intent();
        intent.setComponent(name);
        intent.setPackage(pkg);
        context.stopService(intent);
    }

    /**
     * 判断当前进程是否是进程列表中的第一个进程
     *
     * @param app
     * @return
     */
    public static boolean isPrimaryProcess(Application app) {
        // True only when the list is non-empty and the current process name equals its first
        // entry; a null name or any exception gives false.
        try {
            List<String> processList = DynamicProxyManager.instance().listProxyNames();
            if (processList != null && processList.size() > 0) {
                String currentProcess = getProcessName(app);
                String primaryProcess = processList.get(0);
                return currentProcess != null && currentProcess.equals(primaryProcess);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断当前进程是否在进程列表中
     *
     * @param app
     * @return
     */
    public static boolean isInPluginProcess(Application app) {
        // Compares the current name exactly against every proxy name; a null list, an unknown name
        // or an exception gives false.
        try {
            List<String> processList = DynamicProxyManager.instance().listProxyNames();
            if (processList != null) {
                String currentProcess = getProcessName(app);
                for (String item : processList) {
                    if (currentProcess != null && currentProcess.equals(item)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取进程名称
     *
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {
        // Double-checked under the class lock so that concurrent first calls do the
        // ActivityManager lookup only once.
        if (TextUtils.isEmpty(mProcessName)) {
            synchronized (ProcessUtils.class) {
                if (TextUtils.isEmpty(mProcessName)) {
                    int pid = android.os.Process.myPid();
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> processInfoList = null;
                    if (activityManager != null) {
                        processInfoList = activityManager.getRunningAppProcesses();
                    }
                    if (processInfoList != null) {
                        for (ActivityManager.RunningAppProcessInfo appProcess : processInfoList) {
                            if (appProcess.pid == pid) {
                                mProcessName = appProcess.processName;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return mProcessName;
    }

    /**
     * 获取是否是在主进程
     *
     * @param context
     * @return
     */
    public static boolean isMainProcess(Context context) {
        // The main process is the one named exactly like the package: process "p.q" matches
        // package "p.q", but "p.q:remote" does not.
        String processName = getProcessName(context);
        String pkg = context.getPackageName();
        return processName != null && processName.equals(pkg);
    }

    /**
     * 判断当前componentInfo 是否属于默认进程
     *
     * @param ci
     * @return
     */
    public static boolean isDefaultProcess(ComponentInfo ci) {
        // null process means the component is in the default process
        return TextUtils.isEmpty(ci.processName)
                // the component is in the same process as that of the application
                || ci.processName.equals(ci.applicationInfo.processName);
    }
}
