package com.taobao.monitor.common.util;

public class ProcedureNameUtils {
    private ProcedureNameUtils() {
    }

    /**
     * A procedure name as a topic path: "pageLoad" becomes "/pageLoad".
     */
    public static String toTopic(String name) {
        if (name == null) {
            return "/";
        }
        return name.startsWith("/") ? name : "/" + name;
    }
}
