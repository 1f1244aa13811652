package com.taobao.application.common.impl;

import com.taobao.application.common.ConfigStore;

/**
 * The one writable state store; ActivityTracker hands it out as the facade's state.
 */
public class CommonStore extends ConfigStore {
    private static final CommonStore INSTANCE = new CommonStore();

    private CommonStore() {
    }

    public static CommonStore instance() {
        return INSTANCE;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }
}
