// Stand-in for FlutterBoost's com.idlefish.flutterboost.FlutterBoost: holds the app's one Flutter
// engine and follows the activities to know the current (top) one.
package com.idlefish.flutterboost;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoost {

    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private final List<Activity> activities = new ArrayList<>();
    private FlutterEngine engine;
    private Application trackedApplication;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    /** Keeps the engine and, once per application, starts following its activities. */
    public synchronized void setup(Application application, FlutterEngine engine) {
        // Here the caller supplies the engine, whereas FlutterBoost's own setup takes a delegate
        // and creates or reuses a cached engine itself.
        this.engine = engine;
        if (trackedApplication == application) {
            return;
        }
        trackedApplication = application;
        activities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (FlutterBoost.this) {
                    activities.remove(activity);
                }
            }
        });
    }

    private synchronized void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized FlutterEngine getEngine() {
        return engine;
    }

    /** The activity created or resumed last that is not destroyed; null before setup. */
    public synchronized Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
