package com.alibaba.cloudgame.cgexecutor.tbhandler;

import android.os.HandlerThread;
import android.util.Log;

import com.alibaba.cloudgame.cgexecutor.config.CGThreadContext;

/**
 * Makes the SDK's handler threads. The thread is returned unstarted; the caller starts it.
 */
public class HandlerThreadFactory {
    private static final String TAG = "HandlerThreadFactory";

    public static HandlerThread handlerThread(String name) {
        if (CGThreadContext.sDebug) {
            Log.e(TAG, "new HandlerThread name=" + name);
        }
        return new HandlerThread(name);
    }
}
