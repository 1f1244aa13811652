/*
 * A video view together with its player. It offers playback controls, position and buffer queries,
 * string options, several ways to set the source, full-screen and little-window modes, and one
 * setter per event listener. The nested callback interfaces are the events a caller can observe.
 * IVideoViewListener extends all of them, so a single object can be handed to every setter.
 */
package com.uc.ump_video_plugin;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.uc.apollo.media.MediaPlayer;

import java.util.Map;

/**
 * A video view behind one player: playback, options, sources and the listeners the player's
 * events are handed to.
 */
public interface IVideoViewAdapter {

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void destroy();

    boolean destroySilently();

    /**
     * The frame is returned through the listener, not as a return value, so the caller gets it in
     * a callback with two rects and the bitmap.
     */
    void drawCurrentPreview(Rect rect, int previewType, OnGetCurrentFrameListener onGetCurrentFrameListener);

    /**
     * Paired with OnScreenChangeListener, whose onEnterFullScreen and onExitFullScreen report
     * these changes.
     */
    void enterFullScreen();

    boolean enterLittleWin();

    void exitFullScreen();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    String getOption(String option);

    /**
     * ApolloUtil casts this view to the Apollo VideoView to reach mute and volume. For any other
     * view, those calls do nothing.
     */
    View getVideoView();

    /**
     * VideoViewFactory builds only the APOLLO kind and returns null for the others.
     */
    VideoExportConst.VideoViewType getVideoViewType();

    boolean isPlaying();

    void onParentDestroy();

    void pause();

    void resume();

    void seekTo(int timeInMilliSecond);

    /**
     * One listener per setter; an IVideoViewListener can be passed to each of them.
     */
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCachedPositionsListener(OnShellCachedPositionsListener onCachedPositionsListener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnDestroyListener(OnDestroyListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnExtraInfoListener(OnExtraInfoListener onExtraInfoListener);

    void setOnGetDurationListener(OnGetDurationListener onGetDurationListener);

    void setOnHadAttachedToLittleWindowListener(OnHadAttachedToLittleWindowListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnLoadListener(OnLoadListener listener);

    void setOnPlayStateChangeListener(OnPlayStateChangeListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener);

    void setOnVideoUriSetted(OnVideoUriSettedListener listener);

    void setOption(String option, String val);

    void setTitleAndPageURI(String title, String pageUri);

    void setVideoPath(String videoPath);

    void setVideoPath(String videoPath, String pageUrl);

    /**
     * The source can be given as a Uri with headers, a Uri with page Uri and user agent, a string
     * with headers, or a plain path with or without a page URL.
     */
    void setVideoURI(Uri uri, Map<String, String> map);

    void setVideoURI(Uri uri, Uri pageUri, String userAgent);

    void setVideoURI(String uriString, Map<String, String> map);

    void start();

    void stop();

    void suspend();

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int percent);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }

    /** width and height are the player's video size. */
    interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer, int width, int height);
    }

    interface OnExtraInfoListener {
        void onExtraInfo(int infoId, int iExtra, Object oExtra);
    }

    interface OnHadAttachedToLittleWindowListener {
        void onHadAttachedToLittleWindow(boolean hadAttached, int position);
    }

    /**
     * Start and pause arrive through one listener, so a single object can track the play state.
     */
    interface OnPlayStateChangeListener {
        void onStart();

        void onPause();
    }

    interface OnDestroyListener {
        void onDestroy();
    }

    interface OnScreenChangeListener {
        void onEnterFullScreen();

        void onExitFullScreen();
    }

    interface OnLoadListener {
        void onLoad(Bundle bundle);
    }

    /** Cached length (ms, as a decimal string) per cached range. */
    interface OnShellCachedPositionsListener {
        void onCachePositionUpdate(Map<String, String> cacheMap);
    }

    /**
     * Carries no value; the duration itself is read through getDuration().
     */
    interface OnGetDurationListener {
        void onGetDuration();
    }

    interface OnVideoUriSettedListener {
        void onVideoUriSetted();
    }

    interface OnGetCurrentFrameListener {
        void onGetCurrentFrame(Rect rect, Rect rect1, Bitmap bitmap);
    }
}
