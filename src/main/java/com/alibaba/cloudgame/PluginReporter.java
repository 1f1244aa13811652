/*
 * Static helpers that send plugin monitoring data. reportPluginMonitor and reportPluginStart build
 * a record tagged with a monitorType and pass it to the CGPluginMonitorProtocol service, and they
 * do nothing when that service is absent. reportAgilePluginConfig reads the agileplugin.json asset
 * into one string and sends it as a monitor event. reportAgilePluginConfigAsync runs that read on
 * the shared task executor. Errors caught here are printed or logged, not rethrown.
 */
package com.alibaba.cloudgame;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.CGTaskExecutorsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGPluginMonitorProtocol;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PluginReporter {
    public static void reportPluginMonitor(Object monitorObj) {
        try {
            CGPluginMonitorProtocol cgPluginMonitorProtocol = CloudGameService.getService(CGPluginMonitorProtocol.class);
            if (cgPluginMonitorProtocol == null) {
                return;
            }
            // JSON.toJSON gives a JSONObject for a bean or a map; for other input, such as a list,
            // it gives another type, the cast throws, and the catch below drops the report.
            JSONObject monitorJson = (JSONObject) JSON.toJSON(monitorObj);
            // Set after conversion, so it overrides any monitorType field the object had.
            monitorJson.put("monitorType", "CGPlugin");
            cgPluginMonitorProtocol.report(monitorJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportAgilePluginConfigAsync(final Context context) {
        // A null context submits nothing.
        if (context != null) {
            CGTaskExecutorsService.getInstance().submit(new Runnable() {
                public void run() {
                    PluginReporter.reportAgilePluginConfig(context);
                }
            });
        }
    }

    public static void reportPluginStart(String pluginName) {
        try {
            CGPluginMonitorProtocol cgPluginMonitorProtocol = CloudGameService.getService(CGPluginMonitorProtocol.class);
            if (cgPluginMonitorProtocol == null) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("monitorType", "CGPluginStart");
            params.put("mPluginName", pluginName);
            cgPluginMonitorProtocol.report(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportAgilePluginConfig(Context context) {
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        try {
            AssetManager assets = context.getApplicationContext().getAssets();
            StringBuilder sb = new StringBuilder();
            inputStream = assets.open("agileplugin.json");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // readLine strips line endings and each line then gets "\n" added, so a file "a\r\nb"
            // is sent as "a\nb\n".
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
                sb.append("\n");
            }
            Map<String, Object> params = new HashMap<>();
            params.put("action", "agileplugin");
            CGGameEventUtil.reportMonitorEvent("0", "init", "paas", null, sb.toString(), null, null, params);
        } catch (IOException e) {
            LogUtil.e("CGEventUtil", e.getMessage());
        } finally {
            // The two are closed separately, and a failed close is only printed, so the other
            // still gets closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
