/*
 * Records a named event with a timestamp and an optional properties map; the name and timestamp
 * are fixed once built, while the properties may be replaced later.
 */
package com.taobao.monitor.procedure.model;

import java.util.Map;

public class ProcedureEvent {
    private final String name;
    private final long timestamp;
    private Map<String, Object> properties;

    public ProcedureEvent(String name, Map<String, Object> properties) {
        // Delegates to the explicit-time constructor with the current wall-clock milliseconds,
        // then stores the map as given, which may be null.
        this(name, System.currentTimeMillis());
        this.properties = properties;
    }

    public String name() {
        return this.name;
    }

    public Map<String, Object> properties() {
        return this.properties;
    }

    public ProcedureEvent setProperties(Map<String, Object> map) {
        this.properties = map;
        return this;
    }

    public long timestamp() {
        return this.timestamp;
    }

    public String toString() {
        return "Event{name='" + this.name + '\'' + ", timestamp=" + this.timestamp + '}';
    }

    public ProcedureEvent(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
