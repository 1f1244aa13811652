/*
 * Detects when the app enters the foreground or background by counting activities that are started
 * but not yet stopped. It then notifies every registered callback of the change. init installs the
 * counting on the Application. Callbacks may register before or after init, because the list is
 * read again at each transition.
 */
package com.alibaba.appmonitor.delegate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered callbacks when the app goes to the background (its last started activity
 * stops) and comes back.
 */
public class BackgroundTrigger {

    public interface AppStatusCallback {
        void onBackground();

        void onForeground();
    }

    /**
     * A copy-on-write list lets a callback register while a notification loop is running over the
     * list.
     */
    private static final List<AppStatusCallback> callbacks = new CopyOnWriteArrayList<AppStatusCallback>();
    /**
     * This count is only changed inside lifecycle callbacks, which the platform delivers on the
     * main thread.
     */
    private static int startedActivities;

    public static void registerCallback(AppStatusCallback callback) {
        // Duplicates are kept, so a callback registered twice is notified twice.
        callbacks.add(callback);
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old value, so only the 0 to 1 step fires
                // onForeground. When the app switches from activity A to activity B, B starts
                // before A stops, so the count goes 1, 2, 1 and fires nothing.
                if (startedActivities++ == 0) {
                    for (AppStatusCallback callback : callbacks) {
                        callback.onForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 guard keeps the count from going negative when a stop arrives without a
                // counted start, for example for an activity started before init.
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (AppStatusCallback callback : callbacks) {
                        callback.onBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
