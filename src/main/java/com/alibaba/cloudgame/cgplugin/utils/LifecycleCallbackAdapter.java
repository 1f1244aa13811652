/*
 * Records the foreground activity. The created and resumed callbacks store the activity in a
 * static weak reference, and getCurrentActivity reads it back. getCurrentActivity returns null
 * before any callback has run and after the stored activity is garbage collected.
 */
package com.alibaba.cloudgame.cgplugin.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class LifecycleCallbackAdapter implements Application.ActivityLifecycleCallbacks {
    /**
     * The reference is weak, so holding it never keeps an activity alive. Being static, it is
     * shared by every instance of this adapter.
     */
    private static WeakReference<Activity> sCurrentActivityWeakRef;

    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        if(sCurrentActivityWeakRef != null){
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtil.d("LifecycleCallbackAdapter onActivityCreated="+activity);
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.d("LifecycleCallbackAdapter onActivityResumed="+activity);
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // This callback only logs and leaves the reference in place. getCurrentActivity can
        // therefore still return this destroyed activity until it is collected or another activity
        // is created or resumed.
        LogUtil.d("LifecycleCallbackAdapter onActivityDestroyed="+activity);
    }
}
