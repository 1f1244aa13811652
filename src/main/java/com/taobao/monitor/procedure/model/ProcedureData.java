/*
 * Holds a named procedure's properties, metrics and tags as maps that start null, except
 * properties, which may come from the constructor; the add and put methods create each map on
 * first use and return this for chaining.
 */
package com.taobao.monitor.procedure.model;

import java.util.HashMap;
import java.util.Map;

public class ProcedureData {
    private Map<String, Object> tags;
    private Map<String, Object> metrics;
    private final String name;
    private Map<String, Object> properties;

    /**
     * The given properties map is stored by reference, not copied, so later putProperty or
     * addProperties calls write into the caller's map.
     */
    public ProcedureData(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public ProcedureData addMetrics(Map<String, Object> map) {
        // A null map is ignored and leaves the field untouched, so getMetrics may still return
        // null after this call.
        if (map == null) {
            return this;
        }
        if (this.metrics == null) {
            this.metrics = new HashMap();
        }
        // putAll overwrites existing keys, so adding {a=1} and then {a=2} leaves a=2.
        this.metrics.putAll(map);
        return this;
    }

    public ProcedureData addProperties(Map<String, Object> map) {
        if (map == null) {
            return this;
        }
        if (this.properties == null) {
            this.properties = new HashMap();
        }
        this.properties.putAll(map);
        return this;
    }

    public ProcedureData addTags(Map<String, Object> map) {
        if (map == null) {
            return this;
        }
        if (this.tags == null) {
            this.tags = new HashMap();
        }
        this.tags.putAll(map);
        return this;
    }

    public Map<String, Object> getTags() {
        return this.tags;
    }

    public ProcedureData putProperty(String key, Object value) {
        if (this.properties == null) {
            this.properties = new HashMap();
        }
        this.properties.put(key, value);
        return this;
    }

    public Map<String, Object> getMetrics() {
        return this.metrics;
    }

    public String getName() {
        return this.name;
    }

    public Map<String, Object> properties() {
        return this.properties;
    }

    public String toString() {
        return this.name;
    }
}
