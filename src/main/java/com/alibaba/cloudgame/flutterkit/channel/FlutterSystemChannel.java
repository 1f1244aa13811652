/*
 * Answers system and device queries from Flutter over a method channel, dispatching on the method
 * name. Most cases look up CGSystemProtocol from QuateRoGameService on each call and send a fixed
 * fallback reply when the service is absent. Other cases read shared preferences, Wi-Fi state,
 * build fields or the keyguard directly. The Wi-Fi name lookup tries three sources in turn and
 * caches the result in a static field shared by all instances. exitApp and flutterInitFinish reply
 * before doing their work.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.idlefish.flutterboost.FlutterBoost;
import com.quatero.cloudgame.framework.passport.PassportUtils;
import com.quatero.cloudgame.framework.utils.ExitAppUtil;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.base.CGSystemProtocol;
import com.quatero.cloudgame.service.configuration.ConfigurationProtocol;
import com.quatero.cloudgame.service.env.EnvProtocol;
import com.quatero.cloudgame.service.passport.CGPassportProtocol;
import com.quatero.cloudgame.widget.CGToastUtil;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.DisplayUtils;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterSystemChannel implements MethodChannel.MethodCallHandler {
    /**
     * Used only as the log tag.
     */
    private final String channelName = "ACGFlutterSystemChannel";

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        LogUtil.logd(channelName, "onMethodCall, method:" + call.method);
        // May be null. Each case below chooses its own reply for that.
        CGSystemProtocol systemService = QuateRoGameService.getService(CGSystemProtocol.class);
        switch (call.method) {
            case "isAppInBackGround": {
                // Without the service, the app is reported as being in the background.
                boolean isAppInBackGround = systemService != null ? systemService.isAppInBackGround() : true;
                result.success(isAppInBackGround);
            }
            break;
            case "isScreenLocked": {
                result.success(isScreenLocked());
            }
            break;
            case "isAppInBackGroundOrLocked": {
                boolean isBackGround = systemService == null || systemService.isAppInBackGround();
                // True when either condition holds. A missing service counts as being in the
                // background.
                result.success(isBackGround || isScreenLocked());
            }
            break;
            case "setBrightness": {
                // Arguments that are not a map end the call without any reply on result.
                Map<String, Object> arguments = call.arguments instanceof Map ? (Map<String, Object>) call.arguments : null;
                if (arguments == null) {
                    return;
                }
                try {
                    // These casts throw on a missing or differently typed value. The catch then
                    // replies with an error.
                    double brightVal = ((Number) call.argument("bright")).doubleValue();
                    boolean save = (boolean) call.argument("save");
                    // Replies false when the service is missing, and otherwise whatever
                    // setBrightness reports.
                    boolean isBright = systemService != null ? systemService.setBrightness(brightVal, save) : false;
                    result.success(isBright);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("setBrightness", e.getMessage(), null);
                }
            }
            break;
            case "getWinCurrentBrightness": {
                // Without the service the reply is the Boolean true rather than a brightness
                // value, so the reply type depends on whether the service exists.
                Object value = true;
                if (systemService != null) {
                    value = systemService.getWinCurrentBrightness();
                }
                result.success(value);
            }
            break;
            case "getServerTime": {
                // Replies 0 when the service is missing.
                long serverTime = systemService != null ? systemService.getServerTime() : 0;
                result.success(serverTime);
            }
            break;
            case "hasNotificationPermission": {
                // Reports permission as granted when the service is missing.
                boolean hasPermission = systemService != null ? systemService.hasNotificationPermission() : true;
                result.success(hasPermission);
            }
            break;
            case "showNotificationPermissionDialogIfCan": {
                if (systemService != null) {
                    Map<String, String> params = (Map<String, String>) call.arguments;
                    // When the dialog is shown, this case sends no reply itself and leaves result
                    // to the ConfirmResultCallback it was given. Otherwise it replies 0, or -1
                    // when there is no service.
                    boolean shown = systemService.showNotificationPermissionDialogIfCan(params, new ConfirmResultCallback(this, result));
                    if (shown) {
                        return;
                    }
                    result.success(0);
                } else {
                    result.success(-1);
                }
            }
            break;
            case "gotoNotificationSettings": {
                if (systemService != null) {
                    systemService.gotoNotificationSettings();
                    result.success(true);
                } else {
                    result.success(false);
                }
            }
            break;
            case "getPaasType": {
                // This is the store written by the Flutter shared_preferences plugin, whose Dart
                // keys carry the "flutter." prefix and whose ints are stored as longs. The value is
                // 0 when unset.
                SharedPreferences prefs = ContextUtil.getContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                // The stored long is narrowed to int, so a saved value of 2 is returned as 2.
                int cluster = (int) prefs.getLong("flutter.cluster", 0);
                LogUtil.loge(channelName, "select" + cluster);
                result.success(cluster);
            }
            break;
            case "showToast": {
                // This case never answers result, whether a toast is shown or the call returns
                // early.
                Activity activity = FlutterBoost.instance().currentActivity();
                if (activity == null || !(call.arguments instanceof Map)) {
                    return;
                }
                try {
                    String message = call.argument("message");
                    CGToastUtil.showToast(activity, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case "showPush": {
                // Only these four keys are copied into the push map. Other entries are dropped,
                // and a key Dart left out is stored with a null value.
                if (systemService != null && call.arguments instanceof Map) {
                    Map<String, String> params = (Map<String, String>) call.arguments;
                    Map<String, String> pushParams = new HashMap<>();
                    pushParams.put("title", params.get("title"));
                    pushParams.put("subTitle", params.get("subTitle"));
                    pushParams.put("channelId", params.get("channelId"));
                    pushParams.put("channelName", params.get("channelName"));
                    systemService.showPush(pushParams);
                    result.success(true);
                } else {
                    result.success(false);
                }
            }
            break;
            case "getNotchWidth": {
                Log.d("Notch", "getNotchWidth, width=" + DisplayUtils.getNotchWidth());
                // getNotchWidth is called a second time for the reply, separately from the log
                // line.
                result.success(DisplayUtils.getNotchWidth());
            }
            break;
            case "exitApp": {
                // The reply goes out before exitApp, which finishes the activity's affinity group
                // and then runs the ExitAppUtil service and process teardown.
                result.success(true);
                exitApp();
            }
            break;
            case "getWifiName": {
                result.success(getWifiName());
            }
            break;
            case "flutterInitFinish": {
                // Dart gets its reply before the login broadcast is considered.
                result.success(true);
                checkPassportState();
            }
            break;
            case "getDeviceInfo": {
                result.success(getDeviceInfo());
            }
            break;
            case "saveConfiguration": {
                // Neither key nor value is checked for null, and this case sends no reply whether
                // or not the service exists.
                String configKey = call.argument("key");
                String configValue = call.argument("value");
                LogUtil.logd(channelName, "saveConfiguration, key:" + configKey + ", value:" + configValue);
                ConfigurationProtocol configService = QuateRoGameService.getService(ConfigurationProtocol.class);
                if (configService != null) {
                    configService.saveConfiguration(configKey, configValue);
                }
            }
            break;
            case "setEnv": {
                // A missing or non-integer env throws here, before the service is looked up. This
                // case sends no reply.
                int env = (int) call.argument("env");
                EnvProtocol envService = QuateRoGameService.getService(EnvProtocol.class);
                if (envService != null) {
                    LogUtil.logd(channelName, "setEnv with env:" + env);
                    envService.setEnv(ContextUtil.getContext(), env);
                }
            }
            break;
            default: {
                result.notImplemented();
            }
        }
    }

    /**
     * Sends the ACGUserPassportLoginSuccess local broadcast, with userId and sessionToken extras,
     * only when the passport init status is one of the two logged-in values. Any other status
     * sends nothing. Only receivers registered with this process's LocalBroadcastManager can see
     * it.
     */
    private void checkPassportState() {
        // 获取登录状态
        int status = PassportUtils.getInitStatus();
        TLogUtil.iLog("passport", "checkPassportState", "status=" + status);
        // 登录成功的状态
        if (status == CGPassportProtocol.PASSPORT_INIT_STATUS_PASSPORT_LOGIN || status == CGPassportProtocol.PASSPORT_INIT_STATUS_IS_LOGIN) {
            Intent intent = new Intent("ACGUserPassportLoginSuccess");
            intent.putExtra("userId", PassportUtils.getUserId());
            intent.putExtra("sessionToken", PassportUtils.getSessionId());
            LocalBroadcastManager.getInstance(ContextUtil.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Static cache shared by all instances. It is refreshed only while it is empty or equals
     * unknownSsid, so once a real name is found it is returned on later calls without asking the
     * system again.
     */
    private static String lastWifiName = "";
    /**
     * Placeholder SSID that Android reports when the name cannot be read. It is compared ignoring
     * case.
     */
    private final String unknownSsid = "<unknown ssid>";

    /**
     * Tries three sources in order: WifiInfo.getSSID, then the extra info of the active network if
     * it is a connected Wi-Fi network, then the saved configuration matching the current network
     * id. It stops at the first non-empty name other than unknownSsid. If every source fails, it
     * returns the Chinese word for unknown.
     */
    private String getWifiName() {
        if (TextUtils.isEmpty(lastWifiName) || unknownSsid.equalsIgnoreCase(lastWifiName)) {
            try {
                WifiManager wifiManager = (WifiManager) ContextUtil.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Android wraps UTF-8 SSIDs in double quotes, so a value such as "Office" in
                    // quotes becomes Office once the quotes are stripped below.
                    lastWifiName = wifiInfo != null ? wifiInfo.getSSID() : null;
                    lastWifiName = lastWifiName != null ? lastWifiName.trim() : null;
                    if (!TextUtils.isEmpty(lastWifiName)) {
                        lastWifiName = lastWifiName.replace("\"", "");
                        Log.d("getWifiName", "wifiInfo.name=" + lastWifiName);
                    }
                    if (TextUtils.isEmpty(lastWifiName) || unknownSsid.equalsIgnoreCase(lastWifiName)) {
                        NetworkInfo networkInfo = getNetworkInfo(ContextUtil.getContext());
                        if (networkInfo != null && networkInfo.isConnected()
                                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (networkInfo.getExtraInfo() != null) {
                                lastWifiName = networkInfo.getExtraInfo().replace("\"", "");
                                Log.d("getWifiName", "networkInfo.name=" + lastWifiName);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(lastWifiName) || unknownSsid.equalsIgnoreCase(lastWifiName)) {
                        // This value is stored even when it is unknownSsid, so the next call runs
                        // all three sources again.
                        lastWifiName = getSsidByNetworkId(ContextUtil.getContext());
                        Log.d("getWifiName", "getSSIDByNetworkId.name=" + lastWifiName);
                    }
                }
            } catch (Exception e) {
                // An exception leaves lastWifiName at whatever it held when the exception
                // occurred, and the final check below still applies.
                TLogUtil.printException(e);
            }
        }
        if (TextUtils.isEmpty(lastWifiName) || unknownSsid.equalsIgnoreCase(lastWifiName)) {
            return "未知";
        }
        return lastWifiName;
    }

    /**
     * Returns null when there is no ConnectivityManager, no active network, or an exception is
     * thrown.
     */
    private NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                networkInfo = manager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    /**
     * Matches the current connection's network id against the saved Wi-Fi configurations and
     * returns that entry's SSID, which may still be quoted. Without a match or a WifiManager, it
     * returns unknownSsid.
     */
    @SuppressLint("MissingPermission")
    private String getSsidByNetworkId(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int networkId = wifiManager.getConnectionInfo().getNetworkId();
            @SuppressLint("MissingPermission")
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration configuredNetwork : configuredNetworks) {
                if (configuredNetwork.networkId == networkId) {
                    return configuredNetwork.SSID;
                }
            }
            return unknownSsid;
        }
        return unknownSsid;
    }

    /**
     * Falls back to the top activity from AppLifecycleFacade when FlutterBoost has none. With no
     * activity at all, nothing is torn down. A failure in finishAffinity is logged, and the
     * service and process teardown still run.
     */
    private void exitApp() {
        Activity activity = FlutterBoost.instance().currentActivity();
        if (activity == null) {
            activity = com.taobao.application.common.AppLifecycleFacade.getTopActivity();
        }
        if (activity == null) {
            return;
        }
        try {
            activity.finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExitAppUtil.finishService(activity);
        ExitAppUtil.finishProcess();
    }

    private Map<String, String> getDeviceInfo() {
        Map<String, String> deviceInfo = new HashMap<>();
        // The API level as text, for example "29", not the release name.
        deviceInfo.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
        deviceInfo.put("model", "Android");
        // Manufacturer and model joined by a hyphen. The model and systemName keys both hold the
        // fixed string Android.
        deviceInfo.put("name", Build.MANUFACTURER + "-" + Build.MODEL);
        deviceInfo.put("systemName", "Android");
        return deviceInfo;
    }

    /**
     * Returns false without a context. Otherwise it asks KeyguardManager whether input is
     * restricted by the lock screen.
     */
    private boolean isScreenLocked() {
        if (null == ContextUtil.getContext()) {
            return false;
        }
        return ((KeyguardManager) ContextUtil.getContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }
}
