/*
 * Keeps configuration strings in an in-memory HashMap, so values last only as long as this object;
 * an unknown key yields null, and saving an existing key replaces its value.
 */
package com.alibaba.cg.boyu.adapter;

import com.quatero.cloudgame.service.configuration.ConfigurationProtocol;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationAdapter implements ConfigurationProtocol {

    private Map<String, String> configMap = new HashMap<>();

    @Override
    public String getConfiguration(String key) {
        return configMap.get(key);
    }

    @Override
    public void saveConfiguration(String key, String data) {
        configMap.put(key, data);
    }
}
