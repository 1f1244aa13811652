package com.alibaba.motu.tbrest.log;

import android.util.Log;

/**
 * Log output of the REST sending: a message followed by key/value pairs.
 */
public class TraceLogger {

    private static final String TAG = "tbrest";

    public static void log(String msg, Object... kv) {
        StringBuilder sb = new StringBuilder(msg);
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(' ').append(kv[i]);
            if (i + 1 < kv.length) {
                sb.append(':').append(kv[i + 1]);
            }
        }
        Log.d(TAG, sb.toString());
    }
}
