package com.taobao.monitor.common.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * The activity's class name; "" for null.
     */
    public static String getActivityName(Activity activity) {
        return activity == null ? "" : activity.getClass().getName();
    }

    /**
     * The data URI the activity was started with; "" when there is none.
     */
    public static String getSchemaUrl(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        String url = intent == null ? null : intent.getDataString();
        return url == null ? "" : url;
    }
}
