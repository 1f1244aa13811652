/*
 * Adapts one Apollo VideoView to the IVideoViewAdapter interface. The constructor creates the
 * view, and most control and query methods forward to it, doing nothing or returning a default
 * when there is no view. The listener setters store the caller's listener. Five of them also
 * register a matching bridge field on the view, and that bridge turns MediaPlayer-level callbacks
 * into adapter callbacks. The play-state, screen, small-window, cache-position and URI listeners,
 * and the reported view type, are fed only from the extra-info bridge, which dispatches by event
 * code. That bridge is registered on the view only by setOnExtraInfoListener, so those callbacks
 * depend on that call.
 */
package com.uc.ump_video_plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class VideoViewUcPlayerImplEx implements IVideoViewAdapter {
    /**
     * Most methods log with TAG + "_s" on entry and with TAG alone once the call has reached the
     * view, so the two tags separate requests from completed forwards.
     */
    private static final String TAG = " PlayerImplEx";
    private static final boolean DEBUG = true;
    /**
     * Assigned once in the constructor and never reassigned or cleared in this class, so after
     * destroy it still refers to the destroyed view.
     */
    private VideoView mVideoViewNew;
    /**
     * Starts as UNKNOWN and changes only through setVideoViewType when the extra-info bridge
     * receives code 1010.
     */
    private VideoExportConst.VideoViewType mVideoViewType = VideoExportConst.VideoViewType.UNKNOWN;

    /**
     * Caller-supplied listeners, each null until its setter runs; every bridge that reads one
     * checks it for null first, so events for an unset listener are dropped.
     */
    private IVideoViewAdapter.OnBufferingUpdateListener mBufferUpdateListenerAdapter;
    private IVideoViewAdapter.OnCompletionListener mCompletionListenerAdapter;
    private IVideoViewAdapter.OnErrorListener mErrorListenerAdapter;
    private IVideoViewAdapter.OnInfoListener mInfoListenerAdapter;
    private IVideoViewAdapter.OnPreparedListener mPreparedListenerAdapter;
    private IVideoViewAdapter.OnExtraInfoListener mExtraInfoListenerAdapter;
    private OnHadAttachedToLittleWindowListener mOnHadAttachedToLittleWindowListener;
    private OnPlayStateChangeListener mPlayStateChangeListener;
    private OnDestroyListener mDestroyListener;
    private OnScreenChangeListener mScreenChangeListener;
    private OnLoadListener mOnLoadListener;
    private IVideoViewAdapter.OnShellCachedPositionsListener mOnShellCachePositionListenerAdapter;

    private OnGetDurationListener mGetDurationListenerAdapter;
    /**
     * Called by the extra-info bridge when it receives code 1011.
     */
    private OnVideoUriSettedListener mVideoUriSettedListenerAdapter;


    /**
     * startPosition is used only when it is an Integer; any other type, null included, gives a
     * start position of 0, and uiThreadOnly is passed through unchanged.
     */
    public VideoViewUcPlayerImplEx(final Context context, final Object startPosition,
            final boolean uiThreadOnly) {
        int startPositionNew = 0;
        if (startPosition instanceof Integer) {
            startPositionNew = (Integer)startPosition;
        }
        mVideoViewNew = new VideoView(context, startPositionNew, uiThreadOnly);
        // Options 3011 and 3012 are set on the new view before any listener or source is attached.
        mVideoViewNew.setOption(3011, "true");
        mVideoViewNew
                .setOption(3012, "true");
    }

    /**
     * The reset to UNKNOWN comes first, so any string other than exactly "APOLLO" or "SYSTEM"
     * leaves UNKNOWN; for example "apollo" gives UNKNOWN because equals is case-sensitive.
     */
    private void setVideoViewType(final String type) {
        mVideoViewType = VideoExportConst.VideoViewType.UNKNOWN;
        if ("APOLLO".equals(type)) {
            mVideoViewType = VideoExportConst.VideoViewType.APOLLO;
        } else if ("SYSTEM".equals(type)) {
            mVideoViewType = VideoExportConst.VideoViewType.SYSTEM;
        }
    }

    /**
     * Returns true for every action, without reading its argument.
     */
    private boolean checkPreAction(final int action) {
        return true;
    }

    @Override
    public boolean canPause() {
        // The three capability queries report false when there is no view instead of throwing.
        if (mVideoViewNew != null) {
            return mVideoViewNew.canPause();
        }
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        if (mVideoViewNew != null) {
            return mVideoViewNew.canSeekBackward();
        }
        return false;
    }

    @Override
    public boolean canSeekForward() {
        if (mVideoViewNew != null) {
            return mVideoViewNew.canSeekForward();
        }
        return false;
    }

    /**
     * The destroy listener fires only when destroySilently reports that a view was torn down; with
     * no view or no listener, nothing is notified.
     */
    @Override
    public void destroy() {
        Log.i(TAG + "_s", "destroy");
        if (destroySilently()) {
            if (mDestroyListener != null) {
                mDestroyListener.onDestroy();
                Log.i(TAG, "destroy");
            }
        }
    }

    @Override
    public boolean destroySilently() {
        Log.i(TAG + "_s", "destroySilently");
        if (mVideoViewNew != null) {
            stop();
            mVideoViewNew.destroy();
            Log.i(TAG, "destroySilently");
            return true;
        }
        return false;
    }

    /**
     * rect and previewType are not read. Whenever a view exists, the listener is called with null
     * for its first two arguments, so it must be non-null in that case.
     */
    @Override
    public void drawCurrentPreview(final Rect rect, final int previewType,
            final OnGetCurrentFrameListener onGetCurrentFrameListener) {
        Log.i(TAG + "_s", "drawCurrentPreview");

        if (mVideoViewNew != null) {
            Bitmap bitmap = null;
            // Catching Throwable means a failed frame grab still reaches the listener, with a null
            // bitmap.
            try {
                bitmap = mVideoViewNew.getCurrentVideoFrame();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            onGetCurrentFrameListener.onGetCurrentFrame(null, null, bitmap);
        }
    }

    @Override
    public void enterFullScreen() {
        Log.i(TAG + "_s", "enterFullScreen");
        if (mVideoViewNew != null) {
            mVideoViewNew.enterFullScreen(true);
        }
    }

    @Override
    public boolean enterLittleWin() {
        Log.i(TAG + "_s", "enterLittleWin");
        if (mVideoViewNew != null) {
            mVideoViewNew.enterLittleWin();
        }
        return true;
    }

    /**
     * Full screen is left through the same enterFullScreen call, passing false.
     */
    @Override
    public void exitFullScreen() {
        Log.i(TAG + "_s", "exitFullScreen");
        if (mVideoViewNew != null) {
            mVideoViewNew.enterFullScreen(false);
        }

    }

    /**
     * This and the position and duration getters below return 0 when there is no view.
     */
    @Override
    public int getBufferPercentage() {
        if (mVideoViewNew != null) {
            return mVideoViewNew.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mVideoViewNew != null) {
            return mVideoViewNew.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mVideoViewNew != null) {
            return mVideoViewNew.getDuration();
        }
        return 0;
    }

    /**
     * Gives null when there is no view, the same as an unknown option may give.
     */
    @Override
    public String getOption(final String option) {
        if (mVideoViewNew != null) {
            return mVideoViewNew.getOption(option);
        }
        return null;
    }

    /**
     * Returns the wrapped VideoView itself, so callers can place it in a layout.
     */
    @Override
    public View getVideoView() {
        return mVideoViewNew;
    }

    @Override
    public VideoExportConst.VideoViewType getVideoViewType() {
        return mVideoViewType;
    }

    @Override
    public boolean isPlaying() {
        if (mVideoViewNew != null) {
            return mVideoViewNew.isPlaying();
        }
        return false;
    }

    /**
     * Unlike destroySilently, this destroys the view without calling stopPlayback first and fires
     * no destroy listener.
     */
    @Override
    public void onParentDestroy() {
        Log.i(TAG + "_s", "onParentDestroy");
        if (mVideoViewNew != null) {
            mVideoViewNew.destroy();
        }
    }

    @Override
    public void pause() {
        Log.i(TAG + "_s", "pause");
        if (mVideoViewNew != null) {
            mVideoViewNew.pause();
        }
    }

    /**
     * Resuming issues the same start call on the view as start() does.
     */
    @Override
    public void resume() {
        Log.i(TAG + "_s", "resume");
        if (mVideoViewNew != null) {
            mVideoViewNew.start();
            Log.i(TAG, "resume");
        }
    }

    @Override
    public void seekTo(final int timeInMilliSecond) {
        Log.i(TAG + "_s", "seekTo@" + timeInMilliSecond);
        if (mVideoViewNew != null) {
            mVideoViewNew.seekTo(timeInMilliSecond);
            Log.d(TAG, "seek to: " + timeInMilliSecond);
        }
    }

    /**
     * Like the other registering setters, this stores the listener and attaches the bridge field.
     * Java runs field initializers before the constructor body, so the bridge is already non-null
     * here. These setters dereference the view without a null check, so they expect it to exist.
     */
    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mBufferUpdateListenerAdapter = listener;
        mVideoViewNew.setOnBufferingUpdateListener(mBufferingUpdateListener);
    }

    /**
     * Only stores the listener. It is called from the extra-info bridge on code 1012, so it
     * receives nothing until setOnExtraInfoListener has registered that bridge.
     */
    @Override
    public void setOnCachedPositionsListener(
            final OnShellCachedPositionsListener onCachedPositionsListener) {
        mOnShellCachePositionListenerAdapter = onCachedPositionsListener;
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mCompletionListenerAdapter = listener;
        mVideoViewNew.setOnCompletionListener(mCompletionListener);
    }

    @Override
    public void setOnDestroyListener(final OnDestroyListener listener) {
        mDestroyListener = listener;
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mErrorListenerAdapter = listener;
        mVideoViewNew.setOnErrorListener(mErrorListener);
    }

    /**
     * This is the only place the extra-info bridge is attached to the view. Passing null still
     * attaches it, so the typed routing and view-type updates keep working with nothing forwarded
     * to an extra-info adapter.
     */
    @Override
    public void setOnExtraInfoListener(final OnExtraInfoListener onExtraInfoListener) {
        mExtraInfoListenerAdapter = onExtraInfoListener;
        mVideoViewNew.setOnExtraInfoListener(mExtrainfoListener);

    }

    @Override
    public void setOnGetDurationListener(final OnGetDurationListener onGetDurationListener) {
        mGetDurationListenerAdapter = onGetDurationListener;
    }

    /**
     * Like the play-state, screen-change and URI listeners, this one is reached only through the
     * extra-info bridge, on code 1007.
     */
    @Override
    public void setOnHadAttachedToLittleWindowListener(
            final OnHadAttachedToLittleWindowListener listener) {
        mOnHadAttachedToLittleWindowListener = listener;

    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mInfoListenerAdapter = listener;
        mVideoViewNew.setOnInfoListener(mInfoListener);

    }

    @Override
    public void setOnLoadListener(final OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    @Override
    public void setOnPlayStateChangeListener(final OnPlayStateChangeListener listener) {
        mPlayStateChangeListener = listener;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPreparedListenerAdapter = listener;
        mVideoViewNew.setOnPreparedListener(mPreparedListener);

    }

    @Override
    public void setOnScreenChangeListener(final OnScreenChangeListener onScreenChangeListener) {
        mScreenChangeListener = onScreenChangeListener;
    }

    @Override
    public void setOnVideoUriSetted(final OnVideoUriSettedListener listener) {
        mVideoUriSettedListenerAdapter = listener;
    }

    /**
     * Forwards the string option; it is ignored when there is no view.
     */
    @Override
    public void setOption(final String option, final String val) {
        if (mVideoViewNew != null) {
            mVideoViewNew.setOption(option, val);
        }
    }

    @Override
    public void setTitleAndPageURI(final String title, final String pageUri) {
        Log.i(TAG + "_s", "setTitleAndPageURI@" + title + ", " + pageUri);
        if (mVideoViewNew != null) {
            mVideoViewNew.setTitleAndPageURI(title, pageUri);
        }

    }

    /**
     * Passes null as the second argument. The two-argument overload instead sets the page URI with
     * a null title and then uses the view's one-argument setVideoPath.
     */
    @Override
    public void setVideoPath(final String videoPath) {
        Log.i(TAG + "_s", "setVideoPath@" + videoPath);
        if (mVideoViewNew != null) {
            mVideoViewNew.setVideoPath(videoPath, null);
            Log.i(TAG, "setVideoPath(path)");
        }

    }

    @Override
    public void setVideoURI(final Uri uri, final Map<String, String> map) {
        Log.i(TAG + "_s", "setVideoURI@" + uri + ", " + map);
        if (mVideoViewNew != null) {
            mVideoViewNew.setVideoURI(uri, map);
            Log.i(TAG, "setVideoUri(uri, headers)");
        }

    }

    @Override
    public void start() {
        Log.i(TAG + "_s", "start");
        if (mVideoViewNew != null) {
            mVideoViewNew.start();
        }
    }

    @Override
    public void stop() {
        Log.i(TAG + "_s", "stop");
        if (mVideoViewNew != null) {
            mVideoViewNew.stopPlayback();
            Log.i(TAG, "stop");
        }
    }

    @Override
    public void suspend() {
        Log.i(TAG + "_s", "suspend");
        if (mVideoViewNew != null) {
            mVideoViewNew.suspend();
            Log.i(TAG, "suspend");
        }

    }

    @Override
    public void setVideoPath(final String videoPath, final String pageUrl) {
        Log.i(TAG + "_s", "setVideoPath@" + videoPath + ", " + pageUrl);
        if (mVideoViewNew != null) {
            mVideoViewNew.setTitleAndPageURI(null, pageUrl);
            mVideoViewNew.setVideoPath(videoPath);
            Log.i(TAG, "setVideoPath(path, pageUrl)");
        }
    }

    /**
     * The page URI is set only when non-null; otherwise whatever was set earlier stays. The new
     * header map holds only User-Agent, and a null userAgent is stored as a null value, which
     * HashMap permits.
     */
    @Override
    public void setVideoURI(final Uri uri, final Uri pageUri, final String userAgent) {
        Log.i(TAG + "_s", "setVideoURI@" + uri + ", " + pageUri + ", " + userAgent);
        if (mVideoViewNew != null) {
            if (pageUri != null) {
                mVideoViewNew.setTitleAndPageURI(null, pageUri.toString());
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            mVideoViewNew.setVideoURI(uri, headers);
            Log.i(TAG, "setVideoURI(uri, pageUri, useragent)");
        }
    }

    /**
     * Parses the string with Uri.parse and then makes the same view call as setVideoURI(Uri, Map);
     * map is passed as is, null included.
     */
    @Override
    public void setVideoURI(final String uriString, final Map<String, String> map) {
        Log.i(TAG + "_s", "setVideoURI@" + uriString + ", " + map);
        if (mVideoViewNew != null) {
            Uri uri = Uri.parse(uriString);
            mVideoViewNew.setVideoURI(uri, map);
            Log.i(TAG, "setVideoURI(uri, headers)");
        }
    }

    /**
     * Fixed codes are first routed to typed listeners. Then every event, including the routed ones
     * and 1013/1014, goes on to the extra-info adapter, unless that adapter is null.
     */
    private VideoView.OnExtraInfoListener mExtrainfoListener = new VideoView.OnExtraInfoListener() {
        @Override
        public void onExtraInfo(MediaPlayer mp, int what, int extra, final Object obj) {
            Log.i(TAG + "_s", "VideoView.onExtraInfo onInfo [what: " + what + ", extra: "
                    + extra + ", obj: " + obj + "]");

            // 局部我们用的，直接回调
            if (what == 1010) {
                // Code 1010 carries the view type as a String; an obj of any other type leaves the
                // stored type unchanged.
                if (obj instanceof String) {
                    setVideoViewType((String)obj);
                }
            } else if (what == 1013
                    || what == 1014) {
            } else if (what == 1011) {
                if (mVideoUriSettedListenerAdapter != null) {
                    mVideoUriSettedListenerAdapter.onVideoUriSetted();
                }
            } else if (what == 1003) {
                if (mPlayStateChangeListener != null) {
                    mPlayStateChangeListener.onStart();
                }
            } else if (what == 1004) {
                if (mPlayStateChangeListener != null) {
                    mPlayStateChangeListener.onPause();
                }
            } else if (what == 1007) {
                // Code 1007 needs a Boolean obj, and extra is passed to the listener unchanged as
                // its second argument.
                if (mOnHadAttachedToLittleWindowListener != null && obj instanceof Boolean) {
                    boolean isIn = (Boolean)obj;
                    mOnHadAttachedToLittleWindowListener.onHadAttachedToLittleWindow(isIn,
                                                                                     extra);
                }
            } else if (what == 1012) {
                if (mOnShellCachePositionListenerAdapter != null) {
                    // Only Map is tested, so the cast to Map<String, String> is unchecked and the
                    // key and value types are taken on trust.
                    if (obj instanceof Map<?, ?>) {
                        Map<String, String> map = (Map<String, String>)obj;
                        mOnShellCachePositionListenerAdapter.onCachePositionUpdate(map);
                    }
                }
            } else if (what == 1001) {
                if (mScreenChangeListener != null) {
                    // Code 1001 with extra 1 enters full screen and 0 exits it; other extra values
                    // reach only the extra-info adapter.
                    if (1 == extra) {
                        mScreenChangeListener.onEnterFullScreen();
                    } else if (0 == extra) {
                        mScreenChangeListener.onExitFullScreen();
                    }
                }
            }

            if (mExtraInfoListenerAdapter != null) {
                mExtraInfoListenerAdapter.onExtraInfo(what, extra, obj);
            }
        }
    };

    /**
     * Drops the MediaPlayer argument and forwards only the percentage.
     */
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mBufferUpdateListenerAdapter != null) {
                mBufferUpdateListenerAdapter.onBufferingUpdate(percent);
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mCompletionListenerAdapter != null) {
                mCompletionListenerAdapter.onCompletion();
            }
        }
    };

    /**
     * Returns the adapter's answer on whether the error was handled, or false when there is no
     * adapter.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mErrorListenerAdapter != null) {
                return mErrorListenerAdapter.onError(what, extra);
            }
            return false;
        }
    };

    /**
     * Logs every info event before forwarding it, and returns false when there is no adapter.
     */
    private VideoView.OnInfoListener mInfoListener = new VideoView.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.i(TAG + "_s", "VideoView.OnInfoListener onInfo [what: " + what + ", extra: "
                    + extra + "]");
            if (mInfoListenerAdapter != null) {
                return mInfoListenerAdapter.onInfo(what, extra);
            }
            return false;
        }
    };

    /**
     * The width and height passed in are replaced by the player's getVideoWidth and
     * getVideoHeight, or 0 and 0 when mp is null. The duration is not forwarded, but mp itself is.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp, int width, int height, int duration) {
            if (mPreparedListenerAdapter != null) {
                if (mp != null) {
                    width = mp.getVideoWidth();
                    height = mp.getVideoHeight();
                } else {
                    width = 0;
                    height = 0;
                }
                mPreparedListenerAdapter.onPrepared(mp, width, height);
            }
        }
    };
}
