package com.alibaba.cloudgame.patch;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;

/**
 * Releases a thread pool another library keeps in a static field, once it is no longer needed.
 */
public class ThreadPoolCleaner {
    private static final String TAG = "ThreadPoolCleaner";

    /**
     * Shuts the pool held in clazz's static field down (running tasks finish) and clears the
     * field, so the owner makes a new one when it needs it again. Failures are only logged.
     */
    public static void resetStaticField(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            if (!Modifier.isStatic(field.getModifiers())) {
                return;
            }
            field.setAccessible(true);
            Object pool = field.get(null);
            if (pool instanceof ExecutorService) {
                ((ExecutorService) pool).shutdown();
            }
            if (pool != null && !Modifier.isFinal(field.getModifiers())) {
                field.set(null, null);
            }
            LogUtil.e(TAG, "reset " + clazz.getName() + "." + fieldName);
        } catch (Throwable e) {
            LogUtil.e(TAG, "reset " + fieldName + " failed: " + e);
        }
    }
}
