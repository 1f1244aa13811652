/*
 * Pooled holder of an event id, page, three string arguments and an argument map. clean resets
 * every field but only empties the map, and fill ignores its arguments and only creates the map if
 * absent.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.Poolable;

import java.util.HashMap;
import java.util.Map;

public class EventInfo implements Poolable {
	public int eventId;
	public String page;
	public String arg1;
	public String arg2;
	public String arg3;
	public Map<String, String> args;

	public void clean() {
		page = null;
		eventId = 0;
		arg1 = null;
		arg2 = null;
		arg3 = null;
		if (args != null) {
	        args.clear();
        }
	}

	public void fill(Object... argv) {
		if (args == null) {
			args = new HashMap<String, String>();
		}
	}

}
