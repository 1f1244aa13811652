/*
 * Keeps one pooled event per register record, so repeated acquires for the same module and monitor
 * point return the same event instance. acquireEvent resolves a record, then creates and stores
 * the event on first use. For STAT events the record is the registered one; for other events it is
 * a temporary pooled record. clean hands every stored event back to ObjectPool and empties the
 * map.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.event.BaseEvent;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.appmonitor.pool.Poolable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventHolder implements Poolable {
	private Map<RegisterRecord, BaseEvent> events;

	public EventHolder() {
		events = Collections
				.synchronizedMap(new HashMap<RegisterRecord, BaseEvent>());
	}

	public BaseEvent acquireEvent(Integer eventId, String module, String monitorPoint,
			String key, Class<? extends BaseEvent> eventClass) {
		RegisterRecord record = null;
		boolean isTmpRecord = false;
		// Only STAT events need prior registration; if RegisterCache has no record for this module
		// and monitor point, the method returns null.
		if (eventId.intValue() == EventType.STAT.getEventId()) {
			record = RegisterCache.getInstance().find(module, monitorPoint);
		} else {
			// 不需要注册
			record = ObjectPool.getInstance().acquire(RegisterRecord.class,
					module, monitorPoint, key);
			isTmpRecord = true;
		}
		
		BaseEvent ret = null; 
		if (record == null) {
			ret = null;
		} else {
		    // Fast path outside the lock; a miss is checked again under a lock on the class, which
		    // all holders share, so two threads cannot both create an event for one record.
		    if (events.containsKey(record)) {
                ret = events.get(record);
            } else {
                synchronized(EventHolder.class) {
                    ret = events.get(record);
                    if (ret == null) {
                        ret = ObjectPool.getInstance().acquire(eventClass,
                                eventId, module, monitorPoint, key);
                        events.put(record, ret);
                        // The record is now a map key, so it must not be handed back to the pool
                        // below.
                        isTmpRecord = false;
                    }
                }
            }
		    if (isTmpRecord) {
			    ObjectPool.getInstance().release(record);
		    }
		}
		return ret;
	}

	public void clean() {
		for (BaseEvent e : events.values()) {
			ObjectPool.getInstance().release(e);
		}
		events.clear();
	}

	public void fill(Object... argv) {
		if (events == null) {
			events = Collections
					.synchronizedMap(new HashMap<RegisterRecord, BaseEvent>());
		}

	}

	/**
	 * Returns a copy of the values, so callers can iterate without holding the synchronized map's
	 * lock.
	 */
	public List<BaseEvent> getEvents() {
		return new ArrayList<BaseEvent>(events.values());
	}

}
