/*
 * A pooled aggregate for one monitor point. fill sets which point it belongs to, and commit counts
 * each distinct dimension map. dumpToJSONObject renders those counts, and clean empties the event
 * so ObjectPool can hand it out again.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.Poolable;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The commits of one monitor point since the last report: each distinct set of dimension values
 * with how often it was committed.
 */
public class BaseEvent implements Poolable {
    public int eventId;
    public String module;
    public String monitorPoint;
    public String key;
    /**
     * Keys are compared by map content. The LinkedHashMap keeps the order in which each set was
     * first committed.
     */
    private final Map<Map<String, String>, Integer> values = new LinkedHashMap<Map<String, String>, Integer>();

    public void commit(DimensionValueSet dimensionValues) {
        // A copy protects the stored key from later changes to the caller's set. A null set counts
        // as an empty map, so all dimensionless commits share one entry.
        Map<String, String> dims = new HashMap<String, String>();
        if (dimensionValues != null && dimensionValues.getMap() != null) {
            dims.putAll(dimensionValues.getMap());
        }
        Integer count = values.get(dims);
        // Commits of {a=1}, {a=1}, {a=2} leave two entries, with counts 2 and 1.
        values.put(dims, count == null ? 1 : count + 1);
    }

    /**
     * {"module", "monitorPoint", "values": [{"dimensions": {...}, "count": n}, ...]}
     */
    public JSONObject dumpToJSONObject() {
        JSONObject json = new JSONObject();
        json.put("module", module);
        json.put("monitorPoint", monitorPoint);
        JSONArray array = new JSONArray();
        for (Map.Entry<Map<String, String>, Integer> entry : values.entrySet()) {
            JSONObject value = new JSONObject();
            value.put("dimensions", entry.getKey());
            value.put("count", entry.getValue());
            array.add(value);
        }
        json.put("values", array);
        return json;
    }

    @Override
    public void clean() {
        eventId = 0;
        module = null;
        monitorPoint = null;
        key = null;
        // Clearing the counts keeps a reused event from carrying commits from its previous point.
        values.clear();
    }

    /**
     * argv: event id, module, monitor point and optionally a key.
     */
    @Override
    public void fill(Object... argv) {
        // argv needs at least three elements, the first an Integer; otherwise the cast or the
        // index throws.
        eventId = (Integer) argv[0];
        module = (String) argv[1];
        monitorPoint = (String) argv[2];
        // A fourth element must be a String or null.
        key = argv.length > 3 ? (String) argv[3] : null;
    }
}
