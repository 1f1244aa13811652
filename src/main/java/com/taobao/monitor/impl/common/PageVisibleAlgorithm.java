package com.taobao.monitor.impl.common;

import com.taobao.monitor.adapter.config.AdapterDefaults;

/**
 * How page visibility is scored. Stored in preferences by ordinal.
 */
public enum PageVisibleAlgorithm {
    SPECIFIC_VIEW_AREA,
    SHADOW,
    CANVAS;

    /**
     * The algorithm with this ordinal; an unknown ordinal gives the adapter's default.
     */
    public static PageVisibleAlgorithm valueOf(int ordinal) {
        PageVisibleAlgorithm[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : AdapterDefaults.defaultAlgorithm;
    }
}
