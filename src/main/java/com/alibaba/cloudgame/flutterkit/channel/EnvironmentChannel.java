/*
 * Answers Flutter queries about build environment, app configuration, device tier and score, and
 * current network type, and can bring this app's task to the front. Each method name maps to one
 * case in onMethodCall, which replies synchronously. Names it does not know get notImplemented.
 * The helper methods only read from XEnv, XUtils, DeviceUtil and system services and keep no state
 * between calls.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.alibaba.cloudgame.base.utils.NetworkUtils;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.DeviceUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.XEnv;
import com.quatero.cloudgame.widget.XUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnvironmentChannel implements MethodChannel.MethodCallHandler {
    private Map<String, Object> getEnvironmentInfo() {
        Map<String, Object> envInfo = new HashMap<>();
        // Only 0, 1 and 2 pass through as strings; any other value reports "0". For example, an
        // env of 5 replies {"env": "0"}.
        int env = XEnv.getEnv();
        switch (env) {
            case 0:
            case 1:
            case 2:
                envInfo.put("env", String.valueOf(env));
                break;
            default:
                envInfo.put("env", "0");
        }
        return envInfo;
    }

    private Map<String, Object> getAppInfo() {
        Map<String, Object> envInfo = new HashMap<>();
        // All three values are fetched on every call, so repeated getConfig calls reflect any
        // change in these sources.
        envInfo.put("utdid", XUtils.getUtdid());
        envInfo.put("appPackageKey", XUtils.getAppPackageName(ContextUtil.getContext()));
        envInfo.put("channelId", XUtils.getChannelIdFromResources(ContextUtil.getContext()));
        return envInfo;
    }

    @SuppressLint({"MissingPermission"})
    private void bringAppToFront(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 20 running tasks are examined, so a task of this app beyond them is
            // not found.
            List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(20);
            if (appTasks != null) {
                Iterator<ActivityManager.RunningTaskInfo> iterator = appTasks.iterator();
                while(true){
                    //Iterated complete
                    if(iterator.hasNext() == false){
                        break;
                    }
                    ActivityManager.RunningTaskInfo task = iterator.next();
                    // The first task whose base activity belongs to this package wins.
                    if (task.baseActivity.getPackageName().equals(context.getPackageName())) {
                        LogUtil.logd("ACGFlutterEnvironmentChannel",
                                "moveTaskToFront getPackageName " + context.getPackageName());
                        // MOVE_TASK_WITH_HOME places the home screen behind the moved task. Any
                        // exception, including a missing permission, is swallowed, and the caller
                        // still replies null.
                        activityManager.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private String getDebugFlag() {
        // Replies as a string flag, "1" or "0", while isMonkeyPackage replies as a boolean.
        return XUtils.isDebugPackage() ? "1" : "0";
    }

    private boolean isMonkeyRun() {
        return XUtils.isMonkeyPackage();
    }

    /**
     * 获取当前网络类型, 移动网络获取不到准备的3代4G等网络
     *
     * @return "NoNetwork" "2G" "3G" "4G" "5G" "WIFI" "unknown"
     */
    public String getNetworkType(Context context) {
        String networkType = "unknown";

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            // With no active network the result is "NoNetwork" rather than "unknown".
            return "NoNetwork";
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            networkType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // The mobile generation comes from the subtype. Types other than Wi-Fi and mobile keep
            // "unknown".
            networkType = NetworkUtils.getMobileType(networkInfo.getSubtype());
        }
        return networkType;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        switch (methodCall.method) {
            case "fetchNetworkStatus":
                // Stays "unknown" when no application context is available, so the call still
                // replies with a map.
                String network = "unknown";
                if (ContextUtil.getContext() != null) {
                    network = getNetworkType(ContextUtil.getContext());
                }
                Map<String, Object> networkMap = new HashMap<>(1);
                networkMap.put("network", network);
                result.success(networkMap);
                break;
            case "fetchEnvironment":
                result.success(getEnvironmentInfo());
                break;
            case "getConfig":
                result.success(getAppInfo());
                break;
            case "isDebugPackage":
                result.success(getDebugFlag());
                break;
            case "isMonkeyPackage":
                result.success(isMonkeyRun());
                break;
            case "isLowTierDevice":
                result.success(DeviceUtil.checkIfRunningInLowTierDevice());
                break;
            case "getDeviceScore":
                result.success(DeviceUtil.getScore());
                break;
            case "moveToFront":
                bringAppToFront(ContextUtil.getContext());
                result.success(null);
                break;
            case "getMTLBuildId":
                result.success(XUtils.getMTLBuildId());
                break;
            case "getPackageName":
                result.success(XUtils.getAppPackageName(ContextUtil.getContext()));
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
