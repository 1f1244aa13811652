package com.alibaba.cg.base.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatero.cloudgame.service.orange.CGOrangeProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Config values from the local settings: one preferences file per namespace ("orange_" + name),
 * where pushed configs are kept.
 */
public class OrangeService implements CGOrangeProtocol {

    private final Context context;

    public OrangeService(Context context) {
        this.context = context;
    }

    private SharedPreferences namespace(String name) {
        return context.getSharedPreferences("orange_" + name, Context.MODE_PRIVATE);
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
