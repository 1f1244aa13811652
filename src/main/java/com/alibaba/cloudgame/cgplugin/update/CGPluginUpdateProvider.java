package com.alibaba.cloudgame.cgplugin.update;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.ssl.PluginResult;
import com.calbetra.agileplugin.ssl.UpdateApiSpec;
import com.calbetra.agileplugin.ssl.UpdateRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Builds the upgrade-check request for a plugin and turns the server's JSON reply into a
 * PluginResult.
 */
public class CGPluginUpdateProvider implements UpdateApiSpec {

    private HashMap<String, String> mParams;

    public CGPluginUpdateProvider(HashMap<String, String> params) {
        mParams = params;
    }

    @Override
    public UpdateRequest buildRequest(Context context, AgilePlugin plugin) {
        // With no context, no request is built and null is returned.
        if (context == null) {
            return null;
        }

        UpdateRequest result = new UpdateRequest();
        result.url = "mtop.liteplay.app.plugin.upgrade";

        /**
         * 组织参数，请求服务器
         */
        result.params = new HashMap<String, String>();
        // Caller params go in first, so the pluginName and versionCode put below override any keys
        // of the same name in mParams.
        if (mParams != null) {
            result.params.putAll(mParams);
        }
        //pluginName
        result.params.put("pluginName", plugin.getPluginName());

        //versionCode
        result.params.put("versionCode", plugin.getVersionCode());

        return result;
    }

    @Override
    public PluginResult parseUpdate(String s) {
        LogUtil.d("getUpdateResultInfo s=" + s);
        PluginResult r = new PluginResult();
        try {
            // An empty reply or "{}" returns the result without setting success or update info.
            if (TextUtils.isEmpty(s) || s.equals("{}")) {
                return r;
            }

            // success is set before parsing. Any exception below resets it to false, including a
            // missing "fileMd5": getString throws where the opt calls fall back to defaults.
            // info may then already be attached and partly filled.
            r.success = true;
            /**
             * 解析服务器下发参数
             */
            JSONObject object = new JSONObject(s);

            PluginResult.UpdateInfo info = new PluginResult.UpdateInfo();
            r.info = info;

            //upgradeType 升级类型
            info.upgradeType = object.optInt("upgradeType");
            //版本号
            info.versionCode = object.optLong("versionCode");
            //下载md5
            info.md5 = object.getString("fileMd5").toLowerCase();
            //下载链接
            info.downloadUrl = object.optString("fileUrl");
            //下载大小
            info.size = object.optInt("size");
            //versionName
            info.versionName = object.optString("versionName");
            //desc
            info.releaseNote = object.optString("desc");
        } catch (Exception e) {
            e.printStackTrace();
            r.success = false;
        }

        return r;
    }
}
