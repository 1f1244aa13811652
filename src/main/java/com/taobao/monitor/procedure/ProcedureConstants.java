package com.taobao.monitor.procedure;

public class ProcedureConstants {
    /**
     * Build flavour recorded with every procedure; ParamCache sets it from the start parameters.
     */
    public static String speedFlag = "normal";

    private ProcedureConstants() {
    }
}
