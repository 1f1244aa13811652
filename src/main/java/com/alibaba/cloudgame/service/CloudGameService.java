package com.alibaba.cloudgame.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the SDK's services: one object per protocol class. The SDK registers
 * its own implementations; the installed plug-ins register theirs (game core, JS core, HTTP ...).
 * Registering null removes the entry; a later registration replaces the earlier one.
 */
public class CloudGameService {
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    public static <T> void registerService(Class<T> protocol, T service) {
        if (protocol == null) {
            return;
        }
        if (service == null) {
            sServices.remove(protocol);
        } else {
            sServices.put(protocol, service);
        }
    }

    /**
     * Returns null when nothing is registered for the class.
     */
    public static <T> T getService(Class<T> protocol) {
        if (protocol == null) {
            return null;
        }
        return protocol.cast(sServices.get(protocol));
    }
}
