package com.alibaba.mtl.appmonitor.model;

import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.appmonitor.pool.Poolable;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the dimensions of one commit, by dimension name.
 */
public class DimensionValueSet implements Poolable {

    protected Map<String, String> map;

    public static DimensionValueSet create() {
        return ObjectPool.getInstance().acquire(DimensionValueSet.class);
    }

    public DimensionValueSet setValue(String name, String value) {
        map.put(name, value);
        return this;
    }

    public Map<String, String> getMap() {
        return map;
    }

    @Override
    public void clean() {
        map.clear();
    }

    /**
     * argv[0], when given, is a map of values to start with.
     */
    @Override
    public void fill(Object... argv) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        if (argv != null && argv.length > 0 && argv[0] instanceof Map) {
            map.putAll((Map<String, String>) argv[0]);
        }
    }
}
