/*
 * Serves the settings screen's Flutter calls: opening a QQ group link, reporting and clearing the
 * cache, checking for and downloading app updates, reading the app version, opening a test page
 * and fetching a black box string from the TDSDK service. Most handlers reply at once.
 * checkVersionUpdate instead hands its result to UpdateResultCallback, and apkUpdate reports
 * download progress through UpdateProgressCallback broadcasts rather than replies. Services come
 * from QuateRoGameService and may be absent; the matching call still replies with success.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.td.TDSDKProtocol;
import com.quatero.cloudgame.service.update.VersionUpdateProtocol;
import com.quatero.cloudgame.widget.CGToastUtil;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.XUtils;
import com.quatero.cloudgame.widget.helper.CacheHelper;
import com.taobao.android.nav.Nav;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SettingChannel implements MethodChannel.MethodCallHandler {

    /**
     * Every failure path ends in showUnsupportedToast, so the Dart side always receives success.
     * This covers a non-map argument, an empty uri and any exception while starting the activity.
     */
    private void joinQQ(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        try {
            if (!(methodCall.arguments instanceof Map)) {
                showUnsupportedToast(result);
                return;
            }

            Map<String, Object> arguments = (Map<String, Object>) methodCall.arguments;
            String uri = (String) arguments.get("uri");
            if (TextUtils.isEmpty(uri)) {
                showUnsupportedToast(result);
                return;
            }
            Log.d("ACGFlutterSettingChannel", "joinQQ, key=" + uri);

            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the shared context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextUtil.getContext().startActivity(intent);
            result.success(null);
        } catch (Exception e) {
            e.printStackTrace();
            showUnsupportedToast(result);
        }
    }

    /**
     * Shows a toast saying QQ is not installed or this version does not support it, then replies
     * success with null.
     */
    private void showUnsupportedToast(@NonNull MethodChannel.Result result) {
        CGToastUtil.showToast(ContextUtil.getContext(), "未安装手Q或当前版本不支持");
        result.success(null);
    }

    private void getAppVersion(@NonNull MethodChannel.Result result) {
        String versionName = XUtils.getVersionName(ContextUtil.getContext());
        Map<String, Object> map = new HashMap<>();
        // A version name of "1.2.3" becomes "v1.2.3"; an empty or missing name becomes "" rather
        // than "v".
        map.put("versionName", TextUtils.isEmpty(versionName) ? "" : "v" + versionName);
        result.success(map);
    }

    private void checkCacheSize(@NonNull MethodChannel.Result result) {
        try {
            String cacheSize = CacheHelper.getTotalCacheSize(ContextUtil.getContext());
            Map<String, Object> map = new HashMap<>();
            map.put("cacheSize", cacheSize);
            result.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            // When the size cannot be read, the reply is an empty map instead of an error, so the
            // caller finds no cacheSize key.
            result.success(new HashMap<>());
        }
    }

    private void clearCacheSize(@NonNull MethodChannel.Result result) {
        boolean isSuccess = CacheHelper.clearAllCache(ContextUtil.getContext());
        Map<String, Object> map = new HashMap<>();
        map.put("isSuccess", isSuccess);
        result.success(map);
    }

    private void checkVersionUpdate(@NonNull MethodChannel.Result result) {
        VersionUpdateProtocol versionUpdateProtocol = QuateRoGameService.getService(VersionUpdateProtocol.class);
        if (versionUpdateProtocol != null) {
            // The reply is deferred: UpdateResultCallback answers it when the update check reports
            // a status.
            versionUpdateProtocol.checkUpdate(new UpdateResultCallback(this, result));
        } else {
            // With no update service, the check replies null at once.
            result.success(null);
        }
    }

    private void apkUpdate(@NonNull MethodChannel.Result result) {
        VersionUpdateProtocol versionUpdateProtocol = QuateRoGameService.getService(VersionUpdateProtocol.class);
        if (versionUpdateProtocol != null) {
            versionUpdateProtocol.apkUpdate(new UpdateProgressCallback(this));
        }

        // Replies immediately; the download's progress arrives later as local broadcasts.
        result.success(null);
    }

    private void stopApkUpdate(@NonNull MethodChannel.Result result) {
        VersionUpdateProtocol versionUpdateProtocol = QuateRoGameService.getService(VersionUpdateProtocol.class);
        if (versionUpdateProtocol != null) {
            LogUtil.logd("ACGFlutterSettingChannel", "stop apk update");
            versionUpdateProtocol.stopAPKUpdate();
        }
        result.success(null);
    }
    /**
     * 测试页入口
     */
    private void goToTestPage(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // Monkey builds skip the test page but still answer the call.
        if (XUtils.isMonkeyPackage()) {
            result.success(null);
            return;
        } else {
            String testKey = "";
            if (methodCall.arguments instanceof Map) {
                Map<String, Object> arguments = (Map<String, Object>) methodCall.arguments;
                testKey = (String) arguments.get("key");
            }
            Context context = ContextUtil.getContext();
            if (context != null) {
                Nav.from(context).toUri("otthelper://backdoor?testKey=" + testKey);
            }
            result.success(null);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        LogUtil.logd("ACGFlutterSettingChannel", "onMethodCall method:" + methodCall.method);
        // Every call is logged by method name before dispatch, and unknown names are answered as
        // not implemented.
        switch (methodCall.method) {
            case "joinQQ": {//加入QQ群
                joinQQ(methodCall, result);
                break;
            }
            case "checkCacheSize": {//检查缓存大小
                checkCacheSize(result);
                break;
            }
            case "clearCacheSize": {//清除缓存大小
                clearCacheSize(result);
                break;
            }
            case "checkVersionUpdate": {//检查版本更新
                checkVersionUpdate(result);
                break;
            }
            case "apkUpdate": {//更新APK
                apkUpdate(result);
                break;
            }
            case "stopApkUpdate": {//停止更新
                stopApkUpdate(result);
                break;
            }
            case "getAppVersion": {//获取APP版本
                getAppVersion(result);
                break;
            }
            case "goToTestPage": {//跳转测试页
                goToTestPage(methodCall, result);
                break;
            }
            case "getBlackBox":{
                // Falls back to an empty string when the TDSDK service is not available.
                String blackBox = "";
                TDSDKProtocol tdSDKProtocol = QuateRoGameService.getService(TDSDKProtocol.class);
                if(tdSDKProtocol != null){
                    blackBox = tdSDKProtocol.getBlackBox();
                }
                LogUtil.logd("ACGFlutterSettingChannel","get blackBox:" + blackBox);
                result.success(blackBox);
                break;
            }
            default: {
                result.notImplemented();
            }
        }
    }
}
