/*
 * Static entry point that forwards lifecycle queries and listener registration to one
 * AppLifecycleDelegate kept in a static field. Until setDelegate runs, for example through
 * ApmBootstrap.installDelegate, the getters return null or ConfigStore.DEFAULT, and every register
 * or unregister call does nothing. Listeners registered before installation are therefore dropped,
 * not queued. The page, launch and lifecycle registration methods accept the AppEventListeners
 * subtypes, which narrows the wider types that the delegate interface takes.
 */
package com.taobao.application.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taobao.application.common.AppEventListeners.ActivityLifecycleListener;
import com.taobao.application.common.AppEventListeners.AppLaunchListener;
import com.taobao.application.common.AppEventListeners.PageListener;

public class AppLifecycleFacade {
    /**
     * Null until setDelegate runs, so every method checks it before forwarding.
     */
    private static AppLifecycleDelegate delegate;

    public static Activity getTopActivity() {
        return null == delegate ? null : delegate.getTopActivity();
    }

    public static ConfigStore getState() {
        // Unlike the other getters, this falls back to ConfigStore.DEFAULT, so callers can read
        // state before installation without checking for null.
        return null == delegate ? ConfigStore.DEFAULT : delegate.getState();
    }

    public static void registerLifecycleCallbacks(final ActivityLifecycleListener callbacks,
            boolean notifyForAlive) {
        if (null != delegate) {
            delegate.registerLifecycleCallbacks(callbacks, notifyForAlive);
        }
    }

    public static void registerLifecycleCallbacks(final ActivityLifecycleListener callbacks) {
        if (null != delegate) {
            delegate.registerLifecycleCallbacks(callbacks);
        }
    }

    public static void unregisterPageListener(PageListener listener) {
        if (null != delegate) {
            delegate.unregisterPageListener(listener);
        }
    }

    public static void registerPageListener(PageListener listener) {
        if (null != delegate) {
            delegate.registerPageListener(listener);
        }
    }

    public static void unregisterApmListener(IApmEventListener listener) {
        if (null != delegate) {
            delegate.unregisterApmListener(listener);
        }
    }

    public static void registerApmListener(IApmEventListener listener) {
        if (null != delegate) {
            delegate.registerApmListener(listener);
        }
    }

    public static void unregisterAppLaunchListener(AppLaunchListener listener) {
        if (null != delegate) {
            delegate.unregisterAppLaunchListener(listener);
        }
    }

    public static void registerAppLaunchListener(AppLaunchListener listener) {
        if (null != delegate) {
            delegate.registerAppLaunchListener(listener);
        }
    }

    /**
     * Package-private, so only code in this package can install or replace the delegate. A later
     * call replaces the earlier delegate, and passing null returns the facade to its do-nothing
     * behaviour.
     */
    static void setDelegate(AppLifecycleDelegate delegate) {
        AppLifecycleFacade.delegate = delegate;
    }

    public static Handler getHandler() {
        return null == delegate ? null : delegate.getHandler();
    }

    public static Looper getMainLooper() {
        return null == delegate ? null : delegate.getMainLooper();
    }
}
