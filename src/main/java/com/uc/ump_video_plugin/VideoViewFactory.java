package com.uc.ump_video_plugin;

import android.content.Context;

/**
 * Creates the video view adapter of a player type.
 */
public class VideoViewFactory {

    /**
     * Only the Apollo view is built into this plug-in; other types give null. startPosition is
     * honoured when it is an Integer; extra is not used by the Apollo view.
     */
    public static IVideoViewAdapter createVideoView(Context context, VideoExportConst.VideoViewType type,
                                                    Object startPosition, Object extra, boolean uiThreadOnly) {
        if (type == VideoExportConst.VideoViewType.APOLLO) {
            return new VideoViewUcPlayerImplEx(context, startPosition, uiThreadOnly);
        }
        return null;
    }
}
