/*
 * Tears down the running app. finishProcess kills the app's other processes and then its own,
 * while finishService stops every service hosted in the current process. Both get the
 * ActivityManager through ContextUtil.mContext, which must already be set.
 */
package com.quatero.cloudgame.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;

import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.List;

public class ExitAppUtil {
    public static final String TAG = "ExitAppUtil";

    public static void finishProcess() {
        try {
            // This work has its own try block, so a failure while listing or killing other
            // processes still lets the self-kill below run.
            ActivityManager activityManager = (ActivityManager) (ContextUtil.mContext.getApplicationContext()
                .getSystemService(ContextUtil.mContext.ACTIVITY_SERVICE));
            if (null != activityManager) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                // kill process
                for (ActivityManager.RunningAppProcessInfo proInfo : appProcesses) {
                    // The current process is skipped here and killed last, since killing it first
                    // would end the loop before the others were reached.
                    if (proInfo.pid != android.os.Process.myPid()) {
                        android.os.Process.killProcess(proInfo.pid);
                    }
                }
            }
        } catch (Exception excp) {
            excp.printStackTrace();
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void finishService(Activity context) {
        try {
            List<ActivityManager.RunningServiceInfo> serviceList;
            ActivityManager activityManager = (ActivityManager)(ContextUtil.mContext
                .getApplicationContext().getSystemService(ContextUtil.mContext.ACTIVITY_SERVICE));
            if (activityManager != null) {
                // Integer.MAX_VALUE asks for every running service; matching on myPid keeps only
                // services living in this process.
                serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
                // stopService
                for (ActivityManager.RunningServiceInfo info : serviceList) {
                    if (info.pid == android.os.Process.myPid()) {
                        Intent serviceIntent = new Intent();
                        // Each service is stopped by its component name alone, so the Intent
                        // carries no action or extras.
                        serviceIntent.setComponent(info.service);
                        LogUtil.logd(TAG, "exitAPP, service=" + info.service.getClassName());
                        context.stopService(serviceIntent);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
