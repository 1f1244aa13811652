/*
 * Launches an intent from a plain Context. It uses the call without options both below API 16 and
 * whenever the options Bundle is null.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

final class ContextStarter implements DynamicProxyHelper.ActivityStarter {
    final Bundle options;
    final Context context;

    ContextStarter(Bundle options, Context context) {
        this.options = options;
        this.context = context;
    }

    @Override
    public void start(Intent intent) {
        if (null != options && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, options);
        } else {
            context.startActivity(intent);
        }
    }
}
