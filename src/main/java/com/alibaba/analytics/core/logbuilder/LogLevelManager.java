/*
 * Keeps a map of level strings parsed from the "loglevel" configuration value and rebuilds it
 * whenever that value changes. The single instance registers as a listener and loads the current
 * value when built, and lookups of an unset key fall back to "3".
 */
package com.alibaba.analytics.core.logbuilder;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.alibaba.analytics.core.config.ConfigManager;

public class LogLevelManager implements ConfigManager.ConfigListener {

	private static LogLevelManager instance = null;
	/**
	 * Each clear, put and get locks this map, but a read during a reload can still see it partly
	 * filled.
	 */
	private Map<String, String> logLevels = Collections
			.synchronizedMap(new HashMap<String, String>());
	private static final String KEY_LOG_LEVEL = "loglevel";

	public static synchronized LogLevelManager getInstance() {
		if (instance == null) {
			instance = new LogLevelManager();
		}
		return instance;
	}

	LogLevelManager() {
		ConfigManager.getInstance().registerListener(KEY_LOG_LEVEL, this);
		// The current value is applied once here, so levels exist before any change is reported.
		onConfigChanged(KEY_LOG_LEVEL,
				ConfigManager.getInstance().get(KEY_LOG_LEVEL));
	}

	public String getLevel(String key) {
		return logLevels.get(key);
	}
	
	public String getLevelOrDefault(String key) {
		String level = getLevel(key);
		if (!TextUtils.isEmpty(level)) {
			return level;
		}
		
		return "3";
	}

	@Override
	public void onConfigChanged(String key, String value) {
		// Clearing first drops keys missing from the new JSON, so {"a":"1"} after {"b":"2"} leaves
		// only a=1.
		logLevels.clear();
		if(TextUtils.isEmpty(value)){
			return;
		}
		try {
			JSONObject json = new JSONObject(value);
			Iterator<String> keysItor = json.keys();
			while(keysItor.hasNext()) {
				String aKey = keysItor.next();
				String aValue = json.optString(aKey);
				if (!TextUtils.isEmpty(aValue) && !TextUtils.isEmpty(aValue)) {
					logLevels.put(aKey, aValue);
				}
			}
		} catch (Throwable e) {
		}
	}

}
