package com.uc.ump_video_plugin;

import android.view.View;

import com.uc.apollo.preload.PreLoader;
import com.uc.apollo.preload.PreloadListener;
import com.uc.apollo.widget.VideoView;

import java.util.Map;

/**
 * Calls into the Apollo core that the adapter does not offer: sound of a view and preloads.
 */
public class ApolloUtil {

    /** The Apollo view behind the adapter, or null when it has another or none. */
    private static VideoView apolloView(IVideoViewAdapter adapter) {
        View view = adapter != null ? adapter.getVideoView() : null;
        return view instanceof VideoView ? (VideoView) view : null;
    }

    public static void setMute(IVideoViewAdapter adapter, boolean mute) {
        VideoView view = apolloView(adapter);
        if (view != null) {
            view.setMute(mute);
        }
    }

    /** volume runs from 0 (silent) to 1 (full). */
    public static void setVolume(IVideoViewAdapter adapter, float volume) {
        VideoView view = apolloView(adapter);
        if (view != null) {
            view.setVolume(volume, volume);
        }
    }

    /** Preloads uri under key; PreLoader.remove(key) drops it. */
    public static void add(String key, String uri, Map<String, String> header, PreloadListener listener) {
        PreLoader.add(key, uri, header, listener);
    }
}
