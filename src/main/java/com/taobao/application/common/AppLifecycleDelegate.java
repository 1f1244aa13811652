/*
 * Declares the operations that AppLifecycleFacade forwards to once a delegate is installed. These
 * cover the handler and main looper, the top activity, ConfigStore state, and register/unregister
 * pairs for launch, APM, page and activity lifecycle listeners. The two-argument lifecycle
 * registration adds a notifyForAlive flag, and each implementation decides how to honour it.
 */
package com.taobao.application.common;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public interface AppLifecycleDelegate {
    Handler getHandler();

    Looper getMainLooper();

    void registerAppLaunchListener(IAppLaunchListener listener);

    void unregisterAppLaunchListener(IAppLaunchListener listener);

    void registerApmListener(IApmEventListener listener);

    void unregisterApmListener(IApmEventListener listener);

    Activity getTopActivity();

    ConfigStore getState();

    void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks);

    void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks, boolean notifyForAlive);

    void registerPageListener(IPageListener listener);

    void unregisterPageListener(IPageListener listener);
}
