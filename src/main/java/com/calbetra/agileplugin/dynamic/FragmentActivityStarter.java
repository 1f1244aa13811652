/*
 * Starts an activity on behalf of a fragment, so the result is routed back to that fragment
 * through its host activity.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

final class FragmentActivityStarter implements DynamicProxyHelper.ActivityStarter {
    final Activity activity;
    final int requestCode;
    final Fragment fragment;
    final Bundle options;

    FragmentActivityStarter(Activity activity, Fragment fragment, int requestCode, Bundle options) {
        this.activity = activity;
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.options = options;
    }

    @Override
    public void start(Intent intent) {
        // The overload that takes options exists only from API 16 (JELLY_BEAN); below that, the
        // options are dropped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityFromFragment(fragment, intent, requestCode, options);
        } else {
            activity.startActivityFromFragment(fragment, intent, requestCode);
        }
    }
}
