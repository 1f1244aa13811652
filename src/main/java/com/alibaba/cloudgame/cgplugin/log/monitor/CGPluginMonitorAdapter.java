/*
 * Turns plugin install and update callbacks into monitoring events. Each send method builds a new
 * QWPluginInstallMonitor, fills it through chained setters and commits it. reportInstallResult
 * does the same from a key/value map. sendPluginUpdateSuccessEvent stores the current app version
 * name per plugin in shared preferences. sendPluginInstallSuccessEvent later reads that value back
 * and compares it with the current app version and with the version in the host's base plugin
 * infos to set the isUpdated flag. Both preference helpers do nothing, or return an empty string,
 * while CGPluginManager has no context.
 */
package com.alibaba.cloudgame.cgplugin.log.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.cgplugin.CGPluginManager;
import com.alibaba.cloudgame.cgplugin.protocol.CGPluginMonitorProtocol;
import com.alibaba.cloudgame.cgplugin.utils.EnvironmentUtils;
import com.alibaba.fastjson.JSON;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.apk.PluginLoader;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.quatero.cloudgame.service.protocol.QWPluginMonitorProtocol;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.taobao.tao.log.TLog;

import java.util.List;
import java.util.Map;

public class CGPluginMonitorAdapter implements CGPluginMonitorProtocol, QWPluginMonitorProtocol {
    /**
     * Name of the shared preferences file that holds one stored app version per plugin.
     */
    private static final String KEY_SP = "quatero.plugin";
    /**
     * The stored key is this prefix plus the plugin name, so plugin "game" is stored under
     * "plugin_update_app_version_game".
     */
    private static final String KEY_PLUGIN_UPDATE_APP_VERSION = "plugin_update_app_version_";

    /**
     * Returns the version of the first loaded PluginInfo whose name matches. It returns an empty
     * string for an empty name, a null list, no match, or any exception, which is logged.
     */
    private static String getBasePluginInfo(String name) {
        try {
            if (TextUtils.isEmpty(name)) {
                return "";
            }
            List<PluginInfo> pluginInfos = PluginLoader.loadPluginInfos(AgilePluginManager.instance().getHostApplication());
            if (pluginInfos == null) {
                return "";
            }
            for (PluginInfo info : pluginInfos) {
                if (name.equals(info.name)) {
                    return info.version;
                }
            }
        } catch (Exception e) {
            TLogUtil.printException(e);
        }
        return "";
    }

    /**
     * Returns an empty string if there is no context or the plugin never had a recorded update.
     */
    public static String getUpdateAppVersion(String name) {
        if (CGPluginManager.instance().getContext() == null) return "";
        return CGPluginManager.instance().getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE).getString(KEY_PLUGIN_UPDATE_APP_VERSION + name, "");
    }

    /**
     * Reads the fields by fixed key and casts them. A missing mIsInstallSuccess or mInstallTime
     * fails while unboxing, and that failure is caught in reportInstallResult.
     */
    private void reportPluginEvent(Map<String, Object> map) {
        String name = (String) map.get("mPluginName");
        boolean success = (boolean) map.get("mIsInstallSuccess");
        String current = (String) map.get("mCurrentStep");
        String detail = (String) map.get("mErrorException");
        String code = (String) map.get("mErrorCode");
        if (!TextUtils.isEmpty(detail)) {
            // Keeps at most 100 characters: a 250-character exception text becomes its first 100
            // characters.
            detail = detail.substring(0, Math.min(detail.length(), 100));
        } else {
            detail = "";
        }
        long spentTime = (long) map.get("mInstallTime");
        new QWPluginInstallMonitor().setName(name).setStatus(success ? "success" : "failed").setCode(code).setDetail(detail).setStep(current).setTime(spentTime).commit();
        TLog.loge("QW.Plugin", "reportPluginEvent=" + JSON.toJSONString(map));
    }

    public static void saveUpdateAppVersion(String name, String appVersionName) {
        if (CGPluginManager.instance().getContext() == null) return;
        CGPluginManager.instance().getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE).edit().putString(KEY_PLUGIN_UPDATE_APP_VERSION + name, appVersionName).apply();
    }

    /**
     * Handles only maps whose monitorType is "CGPlugin" and ignores all other types. Exceptions
     * are printed and not rethrown, so a failed report never reaches the caller.
     */
    @Override
    public void reportInstallResult(Map<String, Object> map) {
        if (map == null) return;
        try {
            String type = (String) map.get("monitorType");
            if ("CGPlugin".equals(type)) {
                reportPluginEvent(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendPluginAllStartEvent() {
        // "QW.All" names the aggregate event that covers the whole install run, not one plugin.
        new QWPluginInstallMonitor().setName("QW.All").setStatus("start").commit();
    }

    @Override
    public void sendPluginAllSuccessEvent(long startTs) {
        // The elapsed time is in milliseconds since startTs: a start 1500 ms ago reports time
        // 1500.
        new QWPluginInstallMonitor().setName("QW.All").setStatus("success").setTime(System.currentTimeMillis() - startTs).commit();
    }

    @Override
    public void sendPluginInstallFailedEvent(String name, int retryCount, long startTs, String code, String detail) {
        new QWPluginInstallMonitor().setName(name).setStatus("failed").setCount(retryCount).setDetail(detail).setCode(code)
                .setTime(System.currentTimeMillis() - startTs).commit();
    }

    @Override
    public void sendPluginStartBackupEvent(String name) {
    }

    /**
     * Sends nothing if the manager doesn't know the plugin. isUpdated becomes true only when the
     * stored update app version equals the current app version name, both plugin and base versions
     * are non-empty, the base is not "0", and the two versions differ. For example, with stored
     * "3.2", current "3.2", base "5" and plugin "6", it is true. With plugin "5", or with a
     * current app version of "3.3", it is false.
     */
    @Override
    public void sendPluginInstallSuccessEvent(String name, int retryCount, long startTs) {
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(name);
        if (plugin == null) return;
        String pluginVersion = plugin.getVersionCode();
        String updateAppVersion = getUpdateAppVersion(name);
        boolean isUpdated = false;
        if (!TextUtils.isEmpty(updateAppVersion)) {
            if (updateAppVersion.equals(EnvironmentUtils.getAppVersionName())) {
                String basePluginVersion = getBasePluginInfo(name);
                if (!TextUtils.isEmpty(pluginVersion) && !TextUtils.isEmpty(basePluginVersion) && !"0".equals(basePluginVersion)) {
                    //已安装过基础插件
                    if (!pluginVersion.equals(basePluginVersion)) {
                        //已更新版本
                        isUpdated = true;
                    }
                }
            }
        }
        Log.e("CGPlugin.Monitor", "APlugin install success name=" + name + ",version=" + plugin.getVersionCode() + " isUpdated=" + isUpdated + " updateAppVersion=" + updateAppVersion);
        new QWPluginInstallMonitor().setName(name).setStatus(QWPluginInstallMonitor.STATUS_SUCCESS).setCode("1").setCount(retryCount).setVersion(pluginVersion).setUpdated(isUpdated).setTime(System.currentTimeMillis() - startTs).commit();
    }

    @Override
    public void sendPluginStartEvent(String name, int retryCount) {
        // A retryCount of 1 is reported as "start" and any other count as "retry", so callers
        // count attempts from 1.
        new QWPluginInstallMonitor().setName(name).setStatus(retryCount == 1 ? QWPluginInstallMonitor.STATUS_START : "retry").setCount(retryCount).commit();
    }

    @Override
    public void sendPluginUpdateFailedEvent(String name, int retryCount, long startTs, String code, String detail) {
        new QWPluginInstallMonitor().setName(name).setStatus(QWPluginInstallMonitor.STATUS_UPDATE_FAILED).setCount(retryCount).setDetail(detail).setCode(code)
                .setTime(System.currentTimeMillis() - startTs).commit();
    }

    @Override
    public void sendPluginUpdateSuccessEvent(String name, int retryCount, long startTs, String version) {
        long spentTime = System.currentTimeMillis() - startTs;
        new QWPluginInstallMonitor().setName(name).setStatus(QWPluginInstallMonitor.STATUS_UPDATE_SUCCESS).setCount(retryCount).setVersion(version).setTime(spentTime).commit();
        // Records the current app version name after the event. A later install success in the
        // same app version can then flag the plugin as updated.
        saveUpdateAppVersion(name, EnvironmentUtils.getAppVersionName());
    }
}
