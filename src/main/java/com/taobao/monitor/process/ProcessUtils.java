/*
 * Finds the current process name and caches it in a static field. getProcessName first reads
 * /proc/<pid>/cmdline, and falls back to ActivityManager's list of running processes when that
 * read yields nothing. Once a non-empty name is cached, later calls return it without reading
 * again, while a null or empty result is retried on the next call.
 */
package com.taobao.monitor.process;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.monitor.ApmMonitor;

import java.io.FileInputStream;
import java.util.List;

public final class ProcessUtils {

    private static String processName = null;

    private static String readProcessCmdline(){
        StringBuilder pidCmdline = new StringBuilder();
        pidCmdline.append("/proc/").append(android.os.Process.myPid()).append("/").append("cmdline");
        // Only a single read of up to 1024 bytes is made, so a longer command line is cut at that
        // length.
        byte[] cmdData = new byte[1024];
        FileInputStream fis = null;
        String strLine = null;
        int ch;
        try {
            fis = new FileInputStream(pidCmdline.toString());

            ch = fis.read(cmdData);
            // A read of zero or -1 bytes, or any exception, leaves the result null.
            if(ch > 0){
                // only the bytes actually read; trim drops the trailing '\0' separators
                strLine = new String(cmdData,0,ch).trim();
                return strLine;
            }

        } catch (Exception e) {
        } finally {
            // The close sits in finally, so the stream is released after both the early return and
            // a failure.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return strLine;
    }

    public static String getProcessName(){
        Context context = ApmMonitor.instance().context();

        if(TextUtils.isEmpty(processName)){
            String process_name = readProcessCmdline();
            // The fallback needs the context from ApmMonitor; without one, the name stays null.
            if(TextUtils.isEmpty(process_name) && context!=null){
                process_name = (findProcessName(context));
            }
            processName = process_name;
        }
        return processName;
    }

    private static String findProcessName(Context context){
        if(context==null)
            return null;
        if(processName!=null)
            return processName;
        int iPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(activityManager==null){
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        if(appProcessList==null)
            return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if(appProcess==null){
                continue;
            }
            // Only the entry whose pid matches this process is taken; if none matches, processName
            // keeps its previous value.
            if (appProcess.pid == iPid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }


}
