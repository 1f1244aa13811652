package com.taobao.monitor.impl.common;

import com.taobao.monitor.impl.trace.Dispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one store of dispatchers by name; TraceUtils.getDispatcher and the processors'
 * lookupDispatcher read it too.
 */
public class DispatcherRegistry {
    private static final Map<String, Dispatcher> dispatchers = new ConcurrentHashMap<>();

    private DispatcherRegistry() {
    }

    public static void register(String name, Dispatcher dispatcher) {
        dispatchers.put(name, dispatcher);
    }

    public static Dispatcher getDispatcher(String name) {
        return name == null ? null : dispatchers.get(name);
    }
}
