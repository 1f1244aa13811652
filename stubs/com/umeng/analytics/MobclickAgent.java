/*
 * Stand-in for the Umeng analytics agent (outside code, not served). It keeps the page collection
 * mode and writes each custom event with its label, values or attributes to the log; it sends
 * nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static PageMode sPageMode = PageMode.AUTO;

    public enum PageMode {
        AUTO, LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
        Log.d(TAG, "page collection mode " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        record(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(context, eventId, "label=" + label);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        record(context, eventId, params + " value=" + value);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        record(context, eventId, String.valueOf(params));
    }

    private static void record(Context context, String eventId, String detail) {
        if (context == null || eventId == null) {
            Log.w(TAG, "event dropped, context=" + context + " id=" + eventId);
            return;
        }
        Log.d(TAG, "event " + eventId + (detail == null ? "" : " " + detail) + " mode=" + sPageMode);
    }
}
