/*
 * Keeps one process-wide map from a class name to a registered object, so a caller registers an
 * implementation under an interface's class and later fetches it by that class. Lookups return
 * null when nothing is registered, and registering again under the same class replaces the earlier
 * object.
 */
package com.quatero.cloudgame.service;

import android.support.annotation.NonNull;

import java.util.HashMap;

public class QuateRoGameService {
    private static QuateRoGameService sInstance = new QuateRoGameService();

    private HashMap<String, Object> mServices = new HashMap<>(12);

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public static <T> T getService(@NonNull Class<T> key) {
        String key_ = key.getName();
        if (sInstance.mServices.containsKey(key_)) {
            // The cast is unchecked, because registerService accepts any Object for a key, so a
            // mismatched object fails only where the caller uses the result.
            return (T)sInstance.mServices.get(key_);
        }
        return null;
    }

    public static boolean registerService(@NonNull Class key, @NonNull Object service) {
        sInstance.mServices.put(key.getName(), service);
        return true;
    }

    public static void unRegisterService(@NonNull Class key) {
        // services are stored under the class name
        if (sInstance.mServices.size() > 0 && sInstance.mServices.containsKey(key.getName())) {
            sInstance.mServices.remove(key.getName());
        }
    }
}
