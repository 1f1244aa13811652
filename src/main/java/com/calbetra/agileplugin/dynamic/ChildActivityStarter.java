/*
 * Launches an intent through the parent Activity's startActivityFromChild for the given child and
 * request code. The options Bundle is passed only on API 16 (Jelly Bean) and later; below that,
 * the overload without options is used.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

final class ChildActivityStarter implements DynamicProxyHelper.ActivityStarter {
    final Activity activity;
    final Activity childActivity;
    final int requestCode;
    final Bundle options;

    ChildActivityStarter(Activity activity, Activity childActivity, int requestCode, Bundle options) {
        this.activity = activity;
        this.childActivity = childActivity;
        this.requestCode = requestCode;
        this.options = options;
    }

    @Override
    public void start(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityFromChild(childActivity, intent, requestCode, options);
        } else {
            activity.startActivityFromChild(childActivity, intent, requestCode);
        }
    }
}
