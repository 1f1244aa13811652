/*
 * Singleton that owns the downloader's single RequestQueue. init builds and starts the queue once.
 * getRequestQueue returns null until then, so callers must call init before using the queue.
 */
package com.taobao.downloader.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.downloader.util.DLog;

public class DLFactory {
    private static final String TAG = "DLFactory";
    private RequestQueue mRequestQueue;

    public static DLFactory getInstance() {
        return SingletonHolder.mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Synchronized so concurrent first calls create only one queue. A later call is logged and
     * ignored, which keeps the original context and config.
     */
    public synchronized void init(@NonNull Context context, @Nullable QueueConfig config) {
        if (mRequestQueue == null) {
            DLog.i(TAG, "init", null);
            mRequestQueue = new RequestQueue(context, config);
            mRequestQueue.start();
        } else {
            DLog.w(TAG, "init fail as already complete", null);
        }
    }

    @Deprecated
    public void init(Context context) {
        init(context, null);
    }

    private DLFactory() {
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it.
     */
    static class SingletonHolder {
        static DLFactory mInstance = new DLFactory();
    }
}
