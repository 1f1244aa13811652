/*
 * Holds the static update settings and runs the update flow. checkUpdate builds a request through
 * updateApi and sends it with the NetworkUtils requester to UpdateCheckCallback. That callback
 * calls startDownload when a newer version exists, and startDownload passes the APK download to
 * PluginDownloadCallback. The setters write shared static fields that UpdateApi and HttpFetcher
 * read while a request runs, so they must be called before checkUpdate to affect that check.
 */
package com.calbetra.agileplugin.ssl;

import android.content.Context;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.disk.StorageUtils;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.net.NetworkUtils;
import com.calbetra.agileplugin.storage.PathManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PluginUpdater {
    /**
     * Read by HttpFetcher after a failed first attempt to map a host to a backup host; null turns
     * the fallback off.
     */
    private static Fetcher fetcher;
    static String updateUrl;
    static HashMap<String, String> extraParams;
    static ParamsProvider paramsProvider;
    /**
     * Defaults to UpdateApi; replacing it changes both how the check request is built and how its
     * reply is parsed.
     */
    static UpdateApiSpec updateApi = new UpdateApi();

    public static Fetcher getFetcher() {
        return fetcher;
    }

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static UpdateApiSpec getUpdateApi() {
        return updateApi;
    }

    static void startDownload(final Context context, final PluginResult.UpdateInfo info,
                              final AgilePlugin plugin, final PluginUpdateListener listener) {
        final String logTag = LogTagUtils.getLogTag(plugin.getPluginName());
        // The version code as text names both the temp APK path and the version the clone is
        // upgraded to.
        final String targetVersion = String.valueOf(info.versionCode);
        final String tempFilePath = PathManager.getInternalInstance(context).getPluginApkPath(plugin.getPluginName(), targetVersion);

        // size is an int, so multiplying by 3L keeps the product in long; size 1,000,000,000 needs
        // 3,000,000,000 bytes, which is past int range. The check returns nothing, so the download
        // below starts either way.
        StorageUtils.checkAvailableSpace(plugin, info.size * 3L, tempFilePath);//检查空间
        // 下载 APK，然后 prepare APK，最后设置 target version
        NetworkUtils.getRequester().request(info.downloadUrl, null, new PluginDownloadCallback(tempFilePath, info, listener, plugin, targetVersion, context, logTag));
    }


    /**
     * 设置检查插件更新地址
     *
     * @param url 插件更新地址
     */
    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    /**
     * 定义插件更新的 api
     *
     * @param api 接口协议实现类
     */
    public static void setUpdateApi(UpdateApiSpec api) {
        updateApi = api;
    }

    /**
     * 定义检查插件更新需要的额外参数
     *
     * @param extraParams 检查插件更新需要的额外参数
     */
    public static void setExtraParams(HashMap<String, String> extraParams) {
        PluginUpdater.extraParams = extraParams;
    }

    /**
     * 定义检查插件更新需要的额外参数获取器
     *
     * @param provider 额外参数获取器
     */
    public static void setParamsProvider(ParamsProvider provider) {
        paramsProvider = provider;
    }

    /**
     * 定义网络请求器
     *
     * @param fetcher 网络请求器
     */
    public static void setFetcher(Fetcher fetcher) {
        PluginUpdater.fetcher = fetcher;
    }

    /**
     * 发起插件更新检测
     *
     * @param plugin   需要检测更新的插件
     * @param listener 检测回调
     */
    public static void checkUpdate(final Context context, final AgilePlugin plugin, final PluginUpdateListener listener) {
        final String logTag = LogTagUtils.getLogTag(plugin.getPluginName());
        // 创建更新请求
        UpdateRequest request = updateApi.buildRequest(context, plugin);
        // buildRequest returns null when context is null, and that case is reported as 100.
        if (request == null) {
            if (listener != null) {
                listener.onFailure(com.calbetra.agileplugin.entity.PluginResult.failed(plugin.getPluginName())
                        .setErrorCode(100)
                        .setVersionCode(plugin.getVersionCode())
                        .setMessage(plugin.getVersionName())
                        .setErrorMessage("can not get check update url, the global params has not init?"));
            }
            return;
        }
        // build url
        StringBuilder url = new StringBuilder(request.url);
        Map<String, String> params = request.params;
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            url.append("?");
            boolean isFirst = true;
            for (Map.Entry<String, String> entry : set) {
                if (!isFirst) {
                    url.append("&");
                }
                isFirst = false;
                url.append(entry.getKey());
                url.append("=");
                url.append(entry.getValue());
            }
        }

        Logger.e(logTag, "check update url: " + url.toString());
        // The request goes out with the bare URL and the params map; HttpFetcher sends that map as
        // a POST body when it is non-empty.
        NetworkUtils.getRequester().request(request.url, request.params, new UpdateCheckCallback(listener, plugin, logTag, context));
    }
}
