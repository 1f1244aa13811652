package com.alibaba.analytics.core.logbuilder;

import android.content.Context;

import com.alibaba.analytics.utils.ReflectUtils;

public class SecurityTokenProvider {

    private static boolean sdkAvailable = true;
    private static String securityToken;

    /**
     * Reads the security token from the device security SDK through reflection.
     * Returns null when the SDK is missing or the lookup fails.
     */
    public static String fetchSecurityToken(Context context) {
        // Once sdkAvailable is cleared, every later call returns null without retrying the lookup.
        if (context == null || false == sdkAvailable) {
            return null;
        }
        try {
            Class clazz = Class.forName("com.taobao.dp.DeviceSecuritySDK");
            if (clazz != null) {
                Class[] argsClass = new Class[1];
                argsClass[0] = Context.class;
                Object[] args = new Object[1];
                args[0] = context;
                Object securitySDKInstance = ReflectUtils.invokeStaticMethod(clazz, "getInstance", args, argsClass);
                if (securitySDKInstance != null) {
                    Object _securityToken = ReflectUtils.invokeMethod(securitySDKInstance, "getSecurityToken");
                    if (_securityToken != null) {
                        // Only a non-null token replaces the stored one, so a lookup that yields
                        // nothing keeps the previous value.
                        securityToken = (String)_securityToken;
                    }
                    // Null here means the SDK gave no token. Any exception from the reflective
                    // calls falls through to the final null.
                    return (String)_securityToken;
                }

            } else {
                sdkAvailable = false;
            }
        } catch (ClassNotFoundException e) {
            // Class.forName throws rather than returning null, so a missing SDK is noted here.
            sdkAvailable = false;
        } catch (Exception e) {
        }
        return null;
    }
}
