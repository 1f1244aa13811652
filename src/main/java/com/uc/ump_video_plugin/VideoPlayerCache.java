/*
 * Keeps a process-wide list of at most maxCacheSize VideoPlayerWrapper instances so that a wrapper
 * can be reused instead of rebuilt. initCache fills the list once. createVideoPlayerWrapper first
 * drops disposed entries, then hands out the first wrapper not in use and marks it in use. If none
 * is free it builds a new wrapper from the arguments; these arguments reach only a newly built
 * wrapper, and a reused one is returned as it is.
 */
package com.uc.ump_video_plugin;

import android.content.Context;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoPlayerCache {
    private VideoPlayerCache() {
    }

    private static VideoPlayerCache mInstance = new VideoPlayerCache();

    private List<VideoPlayerWrapper> mVideoCacheList = new ArrayList<>();

    private int maxCacheSize = 2;
    private boolean mInited = false;

    /**
     * When false, initCache does nothing and every request builds a new wrapper.
     */
    boolean useCache = true;

    /**
     * Drops null entries and disposed wrappers, whose player is destroyed.
     */
    private void clearInvalidPlayer(Context context) {
        Iterator<VideoPlayerWrapper> iterator = mVideoCacheList.iterator();
        while (iterator.hasNext()) {
            VideoPlayerWrapper playerWrapper = iterator.next();
            if (playerWrapper == null || playerWrapper.isDisposed()) {
                iterator.remove();
            }
        }
    }


    public static VideoPlayerCache getInstance() {
        return mInstance;
    }

    public VideoPlayerWrapper createVideoPlayerWrapper(Context context, EventChannel mEventChannel, TextureRegistry.SurfaceTextureEntry mSurfaceTextureEntry, String mDataSource, MethodChannel.Result result, Map<String, String> mOptions, EventChannel mStatEventChannel, Map<String, String> mStatOptions) {
        clearInvalidPlayer(context);
        VideoPlayerWrapper temp = null;
        // The scan skips wrappers already in use and stops at the first free one, marking it used
        // so the next request skips it.
        if (mVideoCacheList.size() > 0 && useCache) {
            for (int i = 0; i < mVideoCacheList.size(); i++) {
                if (mVideoCacheList.get(i) != null) {
                    temp = mVideoCacheList.get(i);
                    Log.d("lgh-init", "temp == null : " + (temp == null) + "isUsing: " + temp.isUsing());
                    if (temp == null || temp.isUsing()) {
                        temp = null;
                        continue;
                    } else {
                        temp.setUsing(true);
                        Log.d("lgh-init","use cache videoView");
                        break;
                    }
                }
            }
        }
        if (temp == null) {
            VideoPlayerWrapper videoPlayerWrapper = new VideoPlayerWrapper(context, mEventChannel, mSurfaceTextureEntry, mDataSource, result, mOptions, mStatEventChannel, mStatOptions);
            // Evicts the oldest entry, index 0, without disposing it. For example, with two
            // wrappers in use, a third request drops the first from the list and keeps the second
            // and the new one.
            if (mVideoCacheList.size() >= maxCacheSize) {
                mVideoCacheList.remove(0);
            }
            mVideoCacheList.add(videoPlayerWrapper);
            videoPlayerWrapper.setUsing(true);
            return videoPlayerWrapper;
        }
        return temp;
    }

    public void initCache(Context context) {
        if (!useCache){
            return;
        }
        if (mInited) {
            return;
        }
        // The prefilled wrappers are not marked in use, so the first maxCacheSize requests can
        // reuse them.
        for (int i = 0; i < maxCacheSize; i++) {
            VideoPlayerWrapper videoPlayerWrapper = new VideoPlayerWrapper(context);
            mVideoCacheList.add(videoPlayerWrapper);
        }
        mInited = true;

    }
}
