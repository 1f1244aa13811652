/*
 * Fetches a plugin's update config from a CDN JSON file as a backup source and answers a framework
 * Requester callback with it. getCdnUpdateConfig takes the plugin name from the param key code,
 * looks up its address, sends a backup-start event and downloads the file. It then walks the rule
 * list in order and picks the first rule whose app versions include the running app version and
 * whose channel is empty or equals the app's channel; that rule's config object becomes the
 * response body. If the installed plugin already matches a rule's upgrade version, or nothing
 * matches, the callback gets the stub success body from onEmptyData instead. A missing address, a
 * request failure, or a read or parse failure reports the caller's message.
 */
package com.alibaba.cloudgame.cgplugin.base;

import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.CGPluginManager;
import com.alibaba.cloudgame.cgplugin.base.httpclient.CallBackUtil;
import com.alibaba.cloudgame.cgplugin.base.httpclient.RealResponse;
import com.alibaba.cloudgame.cgplugin.base.httpclient.UrlHttpUtil;
import com.alibaba.cloudgame.cgplugin.base.network.ErrorResponse;
import com.alibaba.cloudgame.cgplugin.utils.EnvironmentUtils;
import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.net.HttpResponse;
import com.calbetra.agileplugin.net.Requester;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Map;

public class QWPluginCdnRequest {

    //Flutter配置的cdn地址
    private static final String URL_CDN_FLUTTER = "https://config.example/api/data/v2/flutter-config.js";

    //基座配置的cdn地址
    private static final String URL_CDN_PAAS = "https://config.example/api/data/v2/paas-config.js";

    //Scan配置的cdn地址
    private static final String URL_CDN_SCAN = "https://config.example/api/data/v2/scan-config.js";

    /**
     * Maps a plugin name to its config address; an empty result makes getCdnUpdateConfig report
     * the caller's code and message without making a request.
     */
    private static String getUrl(String pluginName) {
        switch (pluginName) {
        }
        return "";
    }

    /**
     * code and msg are the error the caller wants reported if this backup fails; a transport
     * failure keeps msg but uses the HTTP failure code instead.
     */
    public static void getCdnUpdateConfig(final Map<String, String> param,
                                          final Requester.ResponseCallback finishCallback,
                                          final int code,
                                          final String msg) {
        final String pluginName = param.get("code");
        LogUtil.d("getCdnUpdateConfig pluginName=" + pluginName);
        String url = getUrl(pluginName);
        if (TextUtils.isEmpty(url)) {
            finishCallback.onError(new ErrorResponse(code, msg));
            return;
        }

        // The backup-start event is sent only once an address is found, before the request goes
        // out.
        CGPluginManager.instance().getPluginMonitor().sendPluginStartBackupEvent(pluginName);

        UrlHttpUtil.get(url, new CallBackUtil.CallBackDefault() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtil.e("getCdnUpdateConfig loadPlugin1 post onFailure code=" + errorCode + " errorMessage=" + errorMessage);
                finishCallback.onError(new ErrorResponse(errorCode, msg));
            }

            @Override
            public void onResponse(RealResponse response) {
                // Lines are joined with a newline because readLine drops line endings, and the
                // reader is closed in finally even if reading fails.
                StringBuilder buffer = new StringBuilder();

                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(response.inputStream);
                    BufferedReader bufferReader = new BufferedReader(inputStreamReader);
                    try {
                        String str;
                        // 每次读取文件的一行，最后判断是否读取到文件末尾，没有读取到文件末尾进入循环。
                        while ((str = bufferReader.readLine()) != null) {
                            buffer.append(str);
                            buffer.append("\n");
                        }
                    } finally {
                        bufferReader.close();
                    }
                    // An empty body is not treated as an error; it gets the success stub.
                    if (TextUtils.isEmpty(buffer)) {
                        onEmptyData(finishCallback);
                        return;
                    }

                    LogUtil.d(pluginName + "getCdnUpdateConfig response=" + buffer);
                    JSONObject jsonResponse = JSON.parseObject(buffer.toString());
                    JSONArray ruleArray = jsonResponse.getJSONArray("list");
                    //appv
                    String appVersionName = EnvironmentUtils.getAppVersionName();
                    //渠道
                    String channelCode = EnvironmentUtils.getChannel();

                    // If getPlugin returns null, the calls below throw, and the catch turns that
                    // into the caller's error.
                    AgilePlugin plugin = AgilePluginManager.instance().getPlugin(pluginName);
                    LogUtil.d("getCdnUpdateConfig version=" + plugin.getVersionCode() + " " + plugin.getVersionName());
                    // Rules are read in order and the first decisive one wins. Example: with app
                    // version 2.1 and channel c1, a rule with versions [2.0, 2.1] and channel c2
                    // is skipped, and a following rule with the same versions and an empty channel
                    // returns its config. If the plugin's versionCode equals a rule's upgrade
                    // version when that rule is reached, the stub is returned instead.
                    for (int i = 0; i < ruleArray.size(); i++) {
                        JSONObject rulesObject = ruleArray.getJSONObject(i);
                        JSONArray array = rulesObject.getJSONArray("version");
                        String cdnUpdatedVersion = rulesObject.getJSONObject("config").getJSONObject("upgrade").getString("version");
                        String cdnChannel = rulesObject.getString("channel");
                        LogUtil.d(pluginName + ":getCdnUpdateConfig version=" + plugin.getVersionCode() + " updateVersion=" + cdnUpdatedVersion);
                        // The already-updated test comes before the version match, so a rule
                        // written for another app version can still end the search.
                        if (plugin.getVersionCode() != null && plugin.getVersionCode().equals(cdnUpdatedVersion)) {
                            LogUtil.d("getCdnUpdateConfig already update");
                            onEmptyData(finishCallback);
                            return;
                        }
                        for (int j = 0; j < array.size(); j++) {
                            String cdnVersion = array.getString(j);

                            LogUtil.d("getCdnUpdateConfig version=" + cdnVersion + " " + appVersionName);
                            if (!TextUtils.isEmpty(appVersionName) && appVersionName.equals(cdnVersion)) {
                                //相同版本的情况下, 需要判断渠道号
                                if(!TextUtils.isEmpty(cdnChannel) && !cdnChannel.equals(channelCode)) {
                                    // A channel mismatch skips only this version entry; the search
                                    // goes on through the rest of this array and then through
                                    // later rules.
                                    continue;
                                }
                                LogUtil.d("getCdnUpdateConfig success name=" + pluginName);
                                // Only the rule's config object is sent, serialized again as UTF-8
                                // JSON, with the string's length given as the length.
                                String ruleData = rulesObject.getJSONObject("config").toJSONString();
                                InputStream inputStream = new ByteArrayInputStream(ruleData.getBytes(Charset.forName("UTF-8")));
                                finishCallback.onResponse(new HttpResponse(inputStream, ruleData.length()));
                                return;
                            }
                        }
                    }
                    onEmptyData(finishCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    finishCallback.onError(new ErrorResponse(code, msg));
                }
            }
        });
    }

    /**
     * Answers with a fixed success object, so the caller gets a normal response carrying no rule
     * data.
     */
    private static void onEmptyData(Requester.ResponseCallback finishCallback) {
        String ruleData = "{\"success\":true}";
        InputStream inputStream = new ByteArrayInputStream(ruleData.getBytes(Charset.forName("UTF-8")));
        finishCallback.onResponse(new HttpResponse(inputStream, ruleData.length()));
    }
}
