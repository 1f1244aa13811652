/*
 * Stand-in for the SecurityGuard SDK (outside code, not served). This build carries no secured
 * data store, so getStaticDataStoreComp() gives none and callers take their own fallbacks.
 */
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {

    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return null;
    }
}
