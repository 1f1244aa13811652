/*
 * Reflection helpers that turn any lookup or invocation failure into a logged null instead of an
 * exception.
 */
package com.alibaba.analytics.utils;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * Calls a static method; any failure gives null.
     */
    public static Object invokeStaticMethod(Class clazz, String methodName, Object[] args, Class[] argTypes) {
        try {
            // getMethod sees only public methods, inherited ones included, matched exactly by
            // argTypes.
            Method method = clazz.getMethod(methodName, argTypes);
            // The null receiver works only for static methods; a void method also yields null, so
            // null doesn't separate failure from success.
            return method.invoke(null, args);
        } catch (Throwable e) {
            Logger.w("ReflectUtils", "method", methodName, e);
        }
        return null;
    }

    /**
     * Calls a public no-argument method; any failure gives null.
     */
    public static Object invokeMethod(Object target, String methodName) {
        try {
            // The lookup uses the runtime class of target, not its declared type.
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable e) {
            Logger.w("ReflectUtils", "method", methodName, e);
        }
        return null;
    }
}
