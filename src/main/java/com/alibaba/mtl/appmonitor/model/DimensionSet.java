package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The dimension names a monitor point is registered with.
 */
public class DimensionSet {

    private List<String> dimensions = new ArrayList<String>();

    public static DimensionSet create() {
        return new DimensionSet();
    }

    public DimensionSet addDimension(String name) {
        if (name != null && !dimensions.contains(name)) {
            dimensions.add(name);
        }
        return this;
    }

    /**
     * A value set is valid when every name it holds is a registered dimension; none is valid.
     */
    public boolean valid(DimensionValueSet values) {
        if (values == null || values.getMap() == null) {
            return true;
        }
        return dimensions.containsAll(values.getMap().keySet());
    }
}
