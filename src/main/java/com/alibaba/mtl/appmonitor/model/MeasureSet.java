package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The measures a monitor point is registered with.
 */
public class MeasureSet {

    private List<Measure> measures = new ArrayList<Measure>();

    public static MeasureSet create() {
        return new MeasureSet();
    }

    /**
     * A value set is valid when every measure it holds is registered; none is valid.
     */
    public boolean valid(MeasureValueSet values) {
        if (values == null) {
            return true;
        }
        for (String name : values.getMap().keySet()) {
            boolean found = false;
            for (Measure measure : measures) {
                found = found || name.equals(measure.name);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
