/*
 * Holds one Handler bound to the main looper; FlutterVideoPlayer uses it to schedule progress
 * updates, and callers can post work to the UI thread.
 */
package com.uc.ump_video_plugin;

import android.os.Handler;
import android.os.Looper;

public class VideoPlayerHelper {

    private Handler mHandler;

    /**
     * The holder class creates the instance on first getInstance call through class
     * initialization.
     */
    private static class HOLDER {
        private static VideoPlayerHelper INSTANCE = new VideoPlayerHelper();
    }

    private VideoPlayerHelper() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static VideoPlayerHelper getInstance() {
        return HOLDER.INSTANCE;
    }


    public Handler getMainHandler() {
        return mHandler;
    }

    public void postOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }
}
