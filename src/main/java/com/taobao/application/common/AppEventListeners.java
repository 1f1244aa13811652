/*
 * Groups listener and lifecycle-callback interfaces under one name; each extends an existing type
 * and adds no methods.
 */
package com.taobao.application.common;

import android.app.Application;

public interface AppEventListeners {
    interface ApmListener extends IApmEventListener {
    }

    interface PageListener extends IPageListener {
    }

    interface AppLaunchListener extends IAppLaunchListener {
    }

    interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {
    }
}
