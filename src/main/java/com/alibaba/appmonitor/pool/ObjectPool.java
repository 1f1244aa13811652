package com.alibaba.appmonitor.pool;

import com.alibaba.analytics.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reuses Poolable objects, up to 20 idle ones per class.
 */
public class ObjectPool {

    private static final int MAX_IDLE = 20;
    private static final ObjectPool instance = new ObjectPool();

    private final Map<Class<?>, List<Poolable>> idle = new HashMap<Class<?>, List<Poolable>>();

    public static ObjectPool getInstance() {
        return instance;
    }

    /**
     * An idle object of the class or a new one, filled with args; null when the class can't be
     * created.
     */
    public <T extends Poolable> T acquire(Class<T> clazz, Object... args) {
        T obj = null;
        synchronized (idle) {
            List<Poolable> list = idle.get(clazz);
            if (list != null && !list.isEmpty()) {
                obj = clazz.cast(list.remove(list.size() - 1));
            }
        }
        if (obj == null) {
            try {
                obj = clazz.newInstance();
            } catch (Exception e) {
                Logger.w("ObjectPool", "class", clazz.getName(), e);
                return null;
            }
        }
        obj.fill(args);
        return obj;
    }

    /**
     * Cleans the object and keeps it for reuse; an object already idle is not added twice.
     */
    public void release(Poolable obj) {
        if (obj == null) {
            return;
        }
        obj.clean();
        synchronized (idle) {
            List<Poolable> list = idle.get(obj.getClass());
            if (list == null) {
                list = new ArrayList<Poolable>();
                idle.put(obj.getClass(), list);
            }
            for (Poolable p : list) {
                if (p == obj) {
                    return;
                }
            }
            if (list.size() < MAX_IDLE) {
                list.add(obj);
            }
        }
    }
}
