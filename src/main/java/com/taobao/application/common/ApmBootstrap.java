/*
 * Points AppLifecycleFacade at the ActivityTracker singleton so the facade's static calls take
 * effect.
 */
package com.taobao.application.common;

import com.taobao.application.common.impl.ActivityTracker;

public class ApmBootstrap {
    public static void installDelegate() {
        AppLifecycleFacade.setDelegate(ActivityTracker.instance());
    }
}
