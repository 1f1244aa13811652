package com.alibaba.cloudgame.service.model;

/**
 * The service cluster the SDK talks to, chosen by the init extendParams value under
 * getServiceCulsterKey().
 */
public enum CGServiceClusterType {
    CLUSTER_ACG("acg"),
    CLUSTER_YUANJING("yuanjing");

    private final String desc;

    CGServiceClusterType(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public static String getServiceCulsterKey() {
        return "serviceClusterType";
    }
}
