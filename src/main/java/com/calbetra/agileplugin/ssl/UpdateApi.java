/*
 * Default update protocol. buildRequest collects the plugin's name and version, device and app
 * details and caller-supplied params into a request for the configured or default check URL.
 * parseUpdate turns the JSON reply into a PluginResult whose info is set only when the upgrade
 * object parses fully.
 */
package com.calbetra.agileplugin.ssl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePlugin;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class UpdateApi implements UpdateApiSpec {

    @Override
    public UpdateRequest buildRequest(Context context, AgilePlugin plugin) {
        if (context == null) {
            return null;
        }
        // Falls back to a fixed URL when setUpdateUrl was never called or was given null.
        String checkUpdateUrl = (PluginUpdater.getUpdateUrl() != null ? PluginUpdater.getUpdateUrl() : "https://appupgrade.example/update/resource");
        UpdateRequest request = new UpdateRequest();
        request.url = checkUpdateUrl;
        request.params = new HashMap<>();
        request.params.put("code", plugin.getPluginName());
        request.params.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
        request.params.put("version", plugin.getVersionCode());
        request.params.put("versionName", plugin.getVersionName());
        request.params.put("appPackageName", context.getPackageName());
        request.params.put("modelName", Build.MODEL);

        // Non-empty extraParams win, and the provider is then not asked. Either source can
        // overwrite built-in keys such as code or version, because putAll runs after them.
        if (PluginUpdater.extraParams != null && !PluginUpdater.extraParams.isEmpty()) {
            request.params.putAll(PluginUpdater.extraParams);
        } else if (PluginUpdater.paramsProvider != null) {
            HashMap<String, String> params = PluginUpdater.paramsProvider.getParams(plugin.getPluginName());
            if (params != null) {
                request.params.putAll(params);
            }
        }
        // Put last, so format stays json even if extra params set it.
        request.params.put("format", "json");
        return request;
    }

    @Override
    public PluginResult parseUpdate(String json) {
        PluginResult response = new PluginResult();
        try {
            JSONObject result = new JSONObject(json);
            // A missing success reads as false. If json does not parse at all, the exception is
            // caught and the empty PluginResult comes back with its field defaults.
            response.success = result.optBoolean("success");
            if (!response.success) {
                response.message = result.optString("error");
                response.errorCode = result.optInt("code");
            }

            // optString yields an empty string when upgrade is absent, which leaves info null;
            // UpdateCheckCallback reads that as already latest when success is true.
            String update = result.optString("upgrade");

            if (!TextUtils.isEmpty(update)) {
                JSONObject upgrade = result.getJSONObject("upgrade");
                PluginResult.UpdateInfo info = new PluginResult.UpdateInfo();
                info.upgradeType = upgrade.optInt("upgradeType");
                info.versionCode = upgrade.optLong("version");
                // getString throws when downloadMd5 is missing, and the catch then leaves info
                // unset, so the whole upgrade is dropped. The lowercased value is what
                // PluginDownloadCallback compares against.
                info.md5 = upgrade.getString("downloadMd5").toLowerCase();
                info.downloadUrl = upgrade.optString("downloadUrl");
                info.size = upgrade.optInt("size");
                info.releaseNote = upgrade.optString("releaseNote");
                info.lastModified = upgrade.optLong("timeStamp");

                info.versionName = upgrade.optString("versionName");
                info.extend = upgrade.optString("extend");
                // extend must itself be a JSON object string; if it fails to parse, info is
                // dropped as above. Both flags default to false.
                if (!TextUtils.isEmpty(info.extend)) {// extend 为 JSON 字符串
                    JSONObject jsonTemp = new JSONObject(info.extend);
                    info.mandatory = jsonTemp.optBoolean("forceUpdate", false);
                    info.skipPrepare = jsonTemp.optBoolean("skipPrepare", false);
                }
                response.info = info;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
