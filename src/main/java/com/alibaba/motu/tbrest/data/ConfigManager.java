package com.alibaba.motu.tbrest.data;

/**
 * Limits of the REST sending: a batch is sent at 30 KB or 50 records; every event is kept.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager instance() {
        return instance;
    }

    public float getSampleRate(String eventId) {
        return 1.0f;
    }

    public int getDataSize() {
        return 30 * 1024;
    }

    public int getMaxCount() {
        return 50;
    }
}
