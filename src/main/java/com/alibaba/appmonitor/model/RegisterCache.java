/*
 * Process-wide list of register records, looked up by module and monitor point. A lookup that
 * misses falls back to TempEventMgr, and any record found there is added to the list for later
 * lookups. Every list operation synchronizes on the instance; getInstance lazily builds the shared
 * cache, while create returns an independent one.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.offline.TempEventMgr;

import java.util.ArrayList;
import java.util.List;

public class RegisterCache {
	public List<RegisterRecord> items;

	private static final int INIT_SIZE = 3;

	private static RegisterCache instance;

	private RegisterCache(int initSize) {
		items = new ArrayList<RegisterRecord>(initSize);
	}

	public static RegisterCache create(int initSize) {
		return new RegisterCache(initSize);
	}

	public static synchronized RegisterCache getInstance() {
		if (instance == null) {
			instance = new RegisterCache(INIT_SIZE);
		}
		return instance;
	}

	public synchronized void add(RegisterRecord record) {
		// Equality is by key, module and monitor point, so an equal record is replaced and moves
		// to the end of the list.
		if (items.contains(record)) {
			items.remove(record);
		}
		items.add(record);
	}

	public synchronized boolean remove(RegisterRecord record) {
		if (items.contains(record)) {
			return items.remove(record);
		}
		// Removing an absent record still reports true.
		return true;
	}

	public synchronized RegisterRecord find(String module, String monitorPoint) {
		if (module == null || monitorPoint == null) {
			return null;
		}

		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				RegisterRecord item = items.get(i);
				// Matching ignores the key, so the first listed record for a module and monitor
				// point wins.
				if (item != null && item.getModule().equals(module)
						&& item.getMonitorPoint().equals(monitorPoint)) {
					return item;
				}
			}
			// 从DB里装载
			RegisterRecord record = TempEventMgr.getInstance().find(module,
					monitorPoint);
			if (record != null) {
				items.add(record);
			}
			return record;
		}
		return null;
	}

}
