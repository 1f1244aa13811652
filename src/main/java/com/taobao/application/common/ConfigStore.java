package com.taobao.application.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Read side of the application state store. DEFAULT is an empty store that answers every read
 * with the fallback value.
 */
public class ConfigStore {
    public static final ConfigStore DEFAULT = new ConfigStore();

    protected final Map<String, Object> values = new ConcurrentHashMap<>();

    protected ConfigStore() {
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
