/*
 * Static holder of one Context set by init; getContext returns null until init gets a non-null
 * context.
 */
package com.calbetra.agileplugin;

import android.content.Context;

/**
 * Keeps the host's application context for the framework.
 */
public class AgileHostRuntime {
    private static Context sHostContext;

    public static void init(Context context) {
        if (context != null) {
            // Falls back to the given context itself when it has no application context.
            sHostContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sHostContext;
    }
}
