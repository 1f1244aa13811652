/*
 * Process-wide registry that maps a class's fully qualified name to a service object, kept in one
 * static instance. Registering under a class replaces any earlier entry for that name. Lookups
 * return null for a null class or an unknown name, and unregistering an absent class does nothing.
 */
package app.service.registry;

import java.util.HashMap;

public class ServiceRegistry {

    // 单例
    private static ServiceRegistry sInstance = new ServiceRegistry();

    private HashMap<String, Object> mServices = new HashMap<String, Object>(
            12);

    /**
     * The class only picks the key and the cast is unchecked. A service registered under one class
     * but of another type therefore fails where the caller uses it, not here.
     */
    public static <T> T getService(Class<T> serviceClass) {
        if(serviceClass != null){
            String key = serviceClass.getName();
            if (sInstance.mServices.containsKey(key)) {
                return (T) sInstance.mServices.get(key);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns true for any non-null class, even when service is null. A null stored this way makes
     * getService return null as well.
     */
    public static boolean registerService(Class serviceClass, Object service) {
        if (serviceClass != null) {
            String key = serviceClass.getName();
            sInstance.mServices.put(key, service);
            return true;
        }
        return false;
    }

    public static void unRegisterService(Class serviceClass) {
        if (serviceClass != null) {
            String key = serviceClass.getName();
            if (sInstance.mServices.size() > 0) {
                if (sInstance.mServices.containsKey(key)) {
                    sInstance.mServices.remove(key);
                }
            }
        }
    }
}
