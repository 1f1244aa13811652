package com.alibaba.appmonitor.model;

import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.utils.ParseUtils;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;

import java.util.Map;

public class UTDimensionValueSet extends DimensionValueSet {
	public static UTDimensionValueSet create(Map<String, String> args) {
		return ObjectPool.getInstance().acquire(UTDimensionValueSet.class, args);
	}

	public void clean() {
		super.clean();
	}

	public void fill(Object... argv) {
		super.fill(argv);
	}

	public Integer getEventId() {
		// Returns null when the map is null, the event id entry is absent, or its text does not
		// parse; parse failures are swallowed.
		Integer eventId = null;
		if(map != null) {
		    String value = map.get(LogField.EVENTID.toString());
		    if (value != null) {
			    try {
				    eventId = ParseUtils.parseInteger(value);
			    } catch (NumberFormatException e) {
				    // ignore
			    }
		    }
		}
		return eventId;
	}
}
