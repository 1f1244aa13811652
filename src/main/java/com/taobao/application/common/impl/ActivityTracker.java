/*
 * Tracks activity lifecycles for the whole app as a singleton registered with the Application.
 * Each framework callback first updates the tracker's own state: the alive list and its count, or
 * the last resumed activity. It then hands the callback to every registered
 * ActivityLifecycleCallbacks in registration order. APM events reach the registered APM listeners
 * through the single fan-out listener that getApmEventListener returns. Launch and page listeners
 * are only stored and removed here.
 */
package com.taobao.application.common.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taobao.application.common.AppLifecycleDelegate;
import com.taobao.application.common.ConfigStore;
import com.taobao.application.common.IApmEventListener;
import com.taobao.application.common.IAppLaunchListener;
import com.taobao.application.common.IPageListener;
import com.taobao.application.common.lifecycle.ActivityCountWriter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delegate behind AppLifecycleFacade. Registered with the Application, it keeps the alive
 * activities and the last resumed one, writes the alive count into CommonStore, and hands every
 * activity callback on to the callbacks registered through the facade.
 */
public class ActivityTracker implements AppLifecycleDelegate, Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Weak references in creation order, so the newest alive activity is last, and the tracker
     * does not keep collected activities from being freed. It is a plain list with no locking,
     * written from the lifecycle callbacks.
     */
    private final List<WeakReference<Activity>> aliveActivities = new ArrayList<>();

    /**
     * The last resumed activity; onActivityDestroyed may move it to an entry of aliveActivities.
     */
    private WeakReference<Activity> topActivity;

    private final ActivityCountWriter countWriter = new ActivityCountWriter();

    /**
     * Copy-on-write lists let a listener register or unregister while a dispatch loop walks them,
     * without breaking that loop.
     */
    private final List<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<>();

    private final List<IApmEventListener> apmListeners = new CopyOnWriteArrayList<>();

    private final List<IPageListener> pageListeners = new CopyOnWriteArrayList<>();

    private final List<IAppLaunchListener> launchListeners = new CopyOnWriteArrayList<>();

    /**
     * Hands each APM event to every registered APM listener.
     */
    private final IApmEventListener apmEventListener = new IApmEventListener() {
        @Override
        public void notifyEvent(int event) {
            for (IApmEventListener listener : apmListeners) {
                listener.notifyEvent(event);
            }
        }
    };

    private ActivityTracker() {
    }

    public static ActivityTracker instance() {
        return INSTANCE;
    }

    public IApmEventListener getApmEventListener() {
        return apmEventListener;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    @Override
    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    @Override
    public ConfigStore getState() {
        return CommonStore.instance();
    }

    @Override
    public void registerAppLaunchListener(IAppLaunchListener listener) {
        launchListeners.add(listener);
    }

    @Override
    public void unregisterAppLaunchListener(IAppLaunchListener listener) {
        launchListeners.remove(listener);
    }

    @Override
    public void registerApmListener(IApmEventListener listener) {
        apmListeners.add(listener);
    }

    @Override
    public void unregisterApmListener(IApmEventListener listener) {
        apmListeners.remove(listener);
    }

    @Override
    public void registerPageListener(IPageListener listener) {
        pageListeners.add(listener);
    }

    @Override
    public void unregisterPageListener(IPageListener listener) {
        pageListeners.remove(listener);
    }

    @Override
    public void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        registerLifecycleCallbacks(callbacks, false);
    }

    /**
     * With notifyForAlive, the new callbacks first hear onActivityCreated for each activity that is
     * already alive. Callbacks registered before are not added twice.
     */
    @Override
    public void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks, boolean notifyForAlive) {
        // contains uses equals, so the same callbacks object registered twice is kept once and
        // hears each event once.
        if (lifecycleCallbacks.contains(callbacks)) {
            return;
        }
        if (notifyForAlive) {
            // Walks a copy taken now and skips cleared references; each replayed creation passes a
            // null Bundle.
            for (WeakReference<Activity> ref : new ArrayList<>(aliveActivities)) {
                Activity activity = ref.get();
                if (activity != null) {
                    callbacks.onActivityCreated(activity, null);
                }
            }
        }
        // Added only after the replay, so the replayed creations reach it before any live event.
        lifecycleCallbacks.add(callbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Tracked before dispatch, so callbacks already see this activity in the alive list and
        // the written count.
        aliveActivities.add(new WeakReference<>(activity));
        countWriter.setAliveActivityCount(aliveActivities.size());
        for (Application.ActivityLifecycleCallbacks callbacks : lifecycleCallbacks) {
            callbacks.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : lifecycleCallbacks) {
            callbacks.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
        for (Application.ActivityLifecycleCallbacks callbacks : lifecycleCallbacks) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : lifecycleCallbacks) {
            callbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callbacks : lifecycleCallbacks) {
            callbacks.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callbacks : lifecycleCallbacks) {
            callbacks.onActivitySaveInstanceState(activity, outState);
        }
    }

    /**
     * A destroyed top activity gives way to the newest activity still alive, or to null.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Walks from the end so that a removal does not shift entries still to be visited; it also
        // drops references whose activity was collected.
        for (int i = aliveActivities.size() - 1; i >= 0; i--) {
            Activity alive = aliveActivities.get(i).get();
            if (alive == null || alive == activity) {
                aliveActivities.remove(i);
            }
        }
        countWriter.setAliveActivityCount(aliveActivities.size());
        if (getTopActivity() == activity) {
            // Example: with A, B and C alive and C on top, destroying C leaves A and B, and the
            // top becomes B, the newest left, even if B has not been resumed.
            topActivity = aliveActivities.isEmpty() ? null : aliveActivities.get(aliveActivities.size() - 1);
        }
        for (Application.ActivityLifecycleCallbacks callbacks : lifecycleCallbacks) {
            callbacks.onActivityDestroyed(activity);
        }
    }
}
