package com.alibaba.mtl.appmonitor.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Measure values of one commit, by measure name.
 */
public class MeasureValueSet {

    private final Map<String, Double> map = new HashMap<String, Double>();

    public static MeasureValueSet create() {
        return new MeasureValueSet();
    }

    public Map<String, Double> getMap() {
        return map;
    }
}
