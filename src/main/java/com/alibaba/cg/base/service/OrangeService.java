package com.alibaba.cg.base.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.service.orange.CGOrangeProtocol;
import com.quatero.cloudgame.widget.LogUtil;

import app.http.api.HttpService;
import app.http.model.HttpCallback;
import app.http.model.HttpRequest;
import app.http.model.HttpResponse;
import app.service.registry.ServiceRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Config values from the local settings: one preferences file per namespace ("orange_" + name),
 * where pushed configs are kept. The first ask for a namespace also loads it, without waiting,
 * from the config address (system property "boyu.orange.url"): GET url?namespace=name answers a
 * JSON object of string values, which then replaces the kept ones. A failed load is tried again
 * on the next ask; until then the kept values or the caller's defaults are answered.
 */
public class OrangeService implements CGOrangeProtocol {

    private static final String TAG = "OrangeService";

    private final Context context;
    private final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    public OrangeService(Context context) {
        this.context = context;
    }

    private SharedPreferences namespace(final String name) {
        final SharedPreferences preferences = context.getSharedPreferences("orange_" + name, Context.MODE_PRIVATE);
        String url = System.getProperty("boyu.orange.url");
        HttpService httpService = ServiceRegistry.getService(HttpService.class);
        if (url == null || httpService == null || !loaded.add(name)) {
            return preferences;
        }
        HttpRequest request = new HttpRequest();
        request.apiName = url;
        request.parameters = new HashMap<>();
        request.parameters.put("namespace", name);
        httpService.requestAsync(request, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                JSONObject values = null;
                try {
                    values = "200".equals(response.retCode) ? JSON.parseObject(response.dataJson) : null;
                } catch (Exception e) {
                    LogUtil.loge(TAG, "bad configs of " + name + ": " + e.getMessage());
                }
                if (values == null) {
                    loaded.remove(name);
                    return;
                }
                SharedPreferences.Editor editor = preferences.edit().clear();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
                editor.apply();
            }
        });
        return preferences;
    }

    @Override
    public String getConfig(String namSpace, String key, String defaultValue) {
        return namespace(namSpace).getString(key, defaultValue);
    }

    @Override
    public Map<String, String> getConfigs(String namSpace) {
        Map<String, String> configs = new HashMap<>();
        for (Map.Entry<String, ?> entry : namespace(namSpace).getAll().entrySet()) {
            configs.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return configs;
    }
}
