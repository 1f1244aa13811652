/*
 * Adds a count of started activities to the parent's current-activity tracking: each start adds
 * one, each stop takes one away. Each new value is stored, then broadcast within the package under
 * the app's broadcast permission. A process that calls registerActivityCountReceiver takes the
 * number from those broadcasts, so getActivityCount there follows the sending process.
 */
package com.alibaba.cg.base.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.XUtils;

/**
 * The plug-in adapter's current-activity tracking plus the number of started activities. The main
 * process broadcasts each change of that number; another process keeps it through
 * registerActivityCountReceiver.
 */
public class LifecycleCallbackAdapter extends com.alibaba.cloudgame.cgplugin.utils.LifecycleCallbackAdapter {

    private static final String ACTION_ACTIVITY_COUNT = "com.alibaba.cg.ott.intent.action.ACTIVITY_COUNT";
    private static final String EXTRA_COUNT = "count";

    private final Application application;
    /**
     * Written by the lifecycle callbacks and by the receiver's onReceive, both on the main thread
     * since no handler is given.
     */
    private int activityCount;

    public LifecycleCallbackAdapter(Application application) {
        this.application = application;
    }

    public int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        // super runs first so the parent's tracking is current before the count moves. For
        // example, two starts and one stop leave 1; all activities stopped leaves 0.
        updateCount(activityCount + 1);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // When a new activity starts before the old one stops, the count goes 1, 2, 1 and never
        // reaches 0.
        updateCount(activityCount - 1);
    }

    private void updateCount(int count) {
        activityCount = count;
        LogUtil.logd("LifecycleCallbackAdapter", "activityCount=" + count);
        // setPackage keeps the broadcast inside this app's package, so only its own processes can
        // get it.
        Intent intent = new Intent(ACTION_ACTIVITY_COUNT).setPackage(application.getPackageName());
        application.sendBroadcast(intent.putExtra(EXTRA_COUNT, count), XUtils.BROADCAST_PERMISSION);
    }

    public void registerActivityCountReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra leaves the current count as it is.
                activityCount = intent.getIntExtra(EXTRA_COUNT, activityCount);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_ACTIVITY_COUNT);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            application.registerReceiver(receiver, filter, XUtils.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter, XUtils.BROADCAST_PERMISSION, null);
        }
    }
}
