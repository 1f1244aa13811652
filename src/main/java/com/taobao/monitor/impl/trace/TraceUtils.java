/*
 * Static helpers: a dispatcher lookup by name that delegates to DispatcherRegistry, and two null
 * tests.
 */
package com.taobao.monitor.impl.trace;

import com.taobao.monitor.impl.common.DispatcherRegistry;

public class TraceUtils {
    private TraceUtils() {
    }

    /**
     * Reads the same store as DispatcherRegistry.getDispatcher.
     */
    public static Dispatcher getDispatcher(String name) {
        return DispatcherRegistry.getDispatcher(name);
    }

    /**
     * Only null counts as empty here, so an empty string or an empty list returns false.
     */
    public static boolean isEmpty(Object object) {
        return object == null;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }
}
