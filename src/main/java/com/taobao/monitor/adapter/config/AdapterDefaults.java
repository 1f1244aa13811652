package com.taobao.monitor.adapter.config;

import com.taobao.monitor.impl.common.PageVisibleAlgorithm;

/**
 * Defaults the adapter applies when no stored setting says otherwise.
 */
public class AdapterDefaults {
    public static PageVisibleAlgorithm defaultAlgorithm = PageVisibleAlgorithm.CANVAS;

    private AdapterDefaults() {
    }
}
