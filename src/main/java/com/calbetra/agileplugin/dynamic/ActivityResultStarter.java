/*
 * Starts an activity for a result from a held Activity with a fixed request code. The options
 * Bundle is passed only on API 16 (Jelly Bean) and later, because the overload that takes it does
 * not exist below that level.
 */
package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

final class ActivityResultStarter implements DynamicProxyHelper.ActivityStarter {
    final Activity activity;
    final int requestCode;
    final Bundle options;

    ActivityResultStarter(Activity activity, int requestCode, Bundle options) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.options = options;
    }


    @Override
    public void start(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            activity.startActivityForResult(intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
