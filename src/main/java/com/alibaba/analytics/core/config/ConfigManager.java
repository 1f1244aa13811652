/*
 * Keeps an in-memory copy of the config, loaded from the database once when the singleton is first
 * built, and writes each update to both memory and the table. Reads go to memory only, so get
 * never touches the database. An update handles one entry at a time: store it, then notify a copy
 * of the listeners registered for that key.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.db.DBMgr;
import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.analytics.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Config values of the analytics core, kept in table utap_system. Listeners hear of the keys
 * they registered for when an update changes them.
 */
public class ConfigManager {

    public interface ConfigListener {
        void onConfigChanged(String key, String value);
    }

    private static ConfigManager instance;

    /**
     * Synchronized so get can read without taking the manager's lock; listeners, by contrast, is
     * guarded by the synchronized method and the block on this.
     */
    private final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, List<ConfigListener>> listeners = new HashMap<String, List<ConfigListener>>();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
        DBMgr db = AnalyticsManager.getInstance().getDbManager();
        if (db != null) {
            // A limit of -1 asks for every row; when the database manager is null the config
            // starts empty.
            for (SystemConfigEntity entity : db.find(SystemConfigEntity.class, null, null, -1)) {
                values.put(entity.key, entity.value);
            }
        }
    }

    public synchronized void registerListener(String key, ConfigListener listener) {
        List<ConfigListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<ConfigListener>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    public String get(String key) {
        return values.get(key);
    }

    /**
     * Stores the given values (replacing the rows of their keys) and tells the listeners.
     */
    public void update(Map<String, String> config) {
        DBMgr db = AnalyticsManager.getInstance().getDbManager();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            if (db != null) {
                SystemConfigEntity entity = new SystemConfigEntity();
                entity.key = entry.getKey();
                entity.value = entry.getValue();
                // Deleting the key's rows before inserting keeps one row per key, so the next load
                // reads back the latest value.
                db.delete(SystemConfigEntity.class, "\"key\" = ?", entry.getKey());
                db.insert(Collections.singletonList(entity));
            }
            List<ConfigListener> list;
            synchronized (this) {
                list = listeners.get(entry.getKey());
                // The copy lets listeners run outside the lock, so a listener may register another
                // one without changing the list being iterated.
                list = list == null ? null : new ArrayList<ConfigListener>(list);
            }
            Logger.d("ConfigManager", entry.getKey(), entry.getValue());
            if (list != null) {
                for (ConfigListener listener : list) {
                    listener.onConfigChanged(entry.getKey(), entry.getValue());
                }
            }
        }
    }
}
