package com.alibaba.mtl.appmonitor.model;

/**
 * One registered measure.
 */
public class Measure {
    public String name;
}
