/*
 * Keeps a process-wide map from namespace to timestamp string, backed by the timestamp_config
 * table. The first getInstance call loads every stored row into the map. put changes the map at
 * once and schedules storeTask, which later rewrites the whole table from a snapshot of the map.
 * get returns "0" for any namespace with no usable value.
 */
package com.alibaba.analytics.core.config.timestamp;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

public class TimestampCache {
	/**
	 * Static and shared by every caller; the synchronized wrapper guards single calls, but
	 * iterating it needs its own lock.
	 */
	private static Map<String, String> timestamps = Collections.synchronizedMap(new HashMap<String, String>());
	private static TimestampCache instance;
	private ScheduledFuture future;

	private TimestampCache(){
		Context context = AnalyticsManager.getInstance().getContext();
		// Without a context nothing is loaded and the cache starts empty.
		if (context != null) {
			List<TimestampRecord> tsList = AnalyticsManager.getInstance().getDbManager().find(TimestampRecord.class, null, null,-1);
			if (tsList != null) {
				for (int i = 0; i < tsList.size(); i++) {
					timestamps.put(tsList.get(i).namespace, tsList.get(i).timestamp);
				}
			}
		}
	}

	public static synchronized TimestampCache getInstance(){
		if (instance == null) {
			instance = new TimestampCache();
		}
		return instance;
	}

	public String get(String key){
		String ret = timestamps.get(key);
		// A missing key gives null and an empty string counts too, so both return "0".
		if (!TextUtils.isEmpty(ret)) {
			return ret;
		}else {
			return "0";
		}
	}

	public void put(String key, String value){
		timestamps.put(key, value);
		// persist after a delay, replacing any pending store
		future = TaskExecutor.getInstance().schedule(future, storeTask, 10000);
	}

    /**
     * Any context check is done inside run, since it executes later on the executor, not inside
     * put.
     */
    private Runnable storeTask = new Runnable() {
        public void run() {
            Context context = AnalyticsManager.getInstance().getContext();
            if (context == null) {
                Logger.w("storeTask.run()", "context", context);
                return;
            }
            List<TimestampRecord> list = new ArrayList<TimestampRecord>(timestamps.size());
            // The snapshot is taken while holding the map's lock so a concurrent put cannot break
            // iteration over the key set.
            synchronized (timestamps) {
                for (String key : timestamps.keySet()) {
                    TimestampRecord ts = new TimestampRecord(key,timestamps.get(key));
                    list.add(ts);
                }
            }
            // Deleting before inserting replaces the table with the snapshot, so each key keeps
            // exactly one row.
            AnalyticsManager.getInstance().getDbManager().deleteAll(TimestampRecord.class);
            AnalyticsManager.getInstance().getDbManager().insert(list);
        }
    };
}
