package com.taobao.monitor.impl.common;

import com.taobao.monitor.adapter.config.AdapterDefaults;

/**
 * Monitoring switches. ParamCache loads them from the "apm" preferences; the defaults below stay
 * when a key is absent.
 */
public class CommonConfig {
    /**
     * Pages are built at all (otherwise PageBuilder hands out empty pages).
     */
    public static boolean pageMonitorEnabled = true;

    public static boolean needActivityPage = true;

    public static boolean pageLoadSample = true;

    public static boolean fragmentPageLoadSample = true;

    public static boolean customPageSample = true;

    public static boolean openBadTokenHook = true;

    public static PageVisibleAlgorithm defaultAlgorithm = AdapterDefaults.defaultAlgorithm;

    public static boolean needCanvasAlgorithm = true;

    public static boolean needSpecificViewAreaAlgorithm = false;

    public static boolean needShadowAlgorithm = false;

    private CommonConfig() {
    }
}
