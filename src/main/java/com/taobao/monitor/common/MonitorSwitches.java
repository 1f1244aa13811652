package com.taobao.monitor.common;

public class MonitorSwitches {
    /**
     * When set, a procedure keeps a copy of each event's parameter map instead of the caller's map.
     */
    public static boolean needProcedureParamMapCopy = false;

    private MonitorSwitches() {
    }
}
