// Stand-in for the UC Apollo media SDK's com.uc.apollo.widget.VideoView: the player view. It shows
// nothing; it opens a stand-in MediaPlayer for each source set, starts it once prepared when start
// was asked before, keeps the options it is given and reports as the player view does: the source
// set (extra info 1011) and the view type (1010) at once, the cached positions (1012) when
// prepared, start (1003), pause (1004), the first frame (info 3) on the first start, full screen
// (1001), little window (1007) and, at destroy, a statistic (code 4) tagged with the
// "rw.instance.ext_info" option. A destroyed view plays nothing again.
package com.uc.apollo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.media.base.Statistic;

import java.util.HashMap;
import java.util.Map;

public class VideoView extends View {

    private static final int INFO_FIRST_FRAME = 3;
    private static final int EXTRA_FULL_SCREEN = 1001;
    private static final int EXTRA_START = 1003;
    private static final int EXTRA_PAUSE = 1004;
    private static final int EXTRA_LITTLE_WINDOW = 1007;
    private static final int EXTRA_VIEW_TYPE = 1010;
    private static final int EXTRA_URI_SET = 1011;
    private static final int EXTRA_CACHED_POSITIONS = 1012;
    private static final int STAT_PLAY = 4;

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnExtraInfoListener {
        void onExtraInfo(MediaPlayer mp, int what, int extra, Object obj);
    }

    private final int mStartPosition;
    private final Map<String, String> mOptions = new HashMap<>();
    private MediaPlayer mPlayer;
    private Uri mUri;
    private String mTitle;
    private String mPageUri;
    private boolean mTargetPlaying;
    private boolean mFirstFrameShown;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private boolean mMute;
    private boolean mDestroyed;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnInfoListener mOnInfoListener;
    private OnExtraInfoListener mOnExtraInfoListener;

    /** The view works on the main looper whether or not uiThreadOnly is asked. */
    public VideoView(Context context, int startPosition, boolean uiThreadOnly) {
        super(context);
        mStartPosition = startPosition;
    }

    public void setOption(int key, String value) {
        mOptions.put(String.valueOf(key), value);
    }

    public void setOption(String key, String value) {
        mOptions.put(key, value);
    }

    public String getOption(String key) {
        return mOptions.get(key);
    }

    public void setTitleAndPageURI(String title, String pageUri) {
        mTitle = title;
        if (pageUri != null) {
            mPageUri = pageUri;
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path), null);
    }

    public void setVideoPath(String path, Map<String, String> headers) {
        setVideoURI(Uri.parse(path), headers);
    }

    /** Drops the player of an earlier source and opens one for this source; a destroyed view opens none. */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        releasePlayer();
        if (mDestroyed) {
            return;
        }
        mUri = uri;
        mFirstFrameShown = false;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp, int width, int height, int duration) {
                if (mStartPosition > 0) {
                    mp.seekTo(mStartPosition);
                }
                Map<String, String> cached = new HashMap<>();
                cached.put(mUri.toString(), String.valueOf(duration));
                extraInfo(EXTRA_CACHED_POSITIONS, 0, cached);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp, width, height, duration);
                }
                if (mTargetPlaying) {
                    startPlayer();
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mTargetPlaying = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mTargetPlaying = false;
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        mPlayer.setDataSource(uri, headers);
        mPlayer.prepareAsync();
        extraInfo(EXTRA_URI_SET, 0, uri.toString());
        extraInfo(EXTRA_VIEW_TYPE, 0, "APOLLO");
    }

    private void extraInfo(int what, int extra, Object obj) {
        if (mOnExtraInfoListener != null) {
            mOnExtraInfoListener.onExtraInfo(mPlayer, what, extra, obj);
        }
    }

    private void startPlayer() {
        mPlayer.start();
        extraInfo(EXTRA_START, 0, null);
        if (!mFirstFrameShown) {
            mFirstFrameShown = true;
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mPlayer, INFO_FIRST_FRAME, 0);
            }
        }
    }

    /** Before the player is prepared, start is remembered and done once it is. */
    public void start() {
        mTargetPlaying = true;
        if (mPlayer != null && mPlayer.isPrepared() && !mPlayer.isPlaying()) {
            startPlayer();
        }
    }

    public void pause() {
        mTargetPlaying = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            extraInfo(EXTRA_PAUSE, 0, null);
        }
    }

    public void seekTo(int msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /** Nothing is fetched while playing: a prepared source counts as wholly buffered. */
    public int getBufferPercentage() {
        return mPlayer != null && mPlayer.isPrepared() ? 100 : 0;
    }

    public boolean canPause() {
        return isPlaying();
    }

    public boolean canSeekBackward() {
        return mPlayer != null && mPlayer.isPrepared() && mPlayer.getDuration() > 0;
    }

    public boolean canSeekForward() {
        return canSeekBackward();
    }

    /** No frame is ever decoded. */
    public Bitmap getCurrentVideoFrame() {
        return null;
    }

    public void enterFullScreen(boolean fullScreen) {
        extraInfo(EXTRA_FULL_SCREEN, fullScreen ? 1 : 0, null);
    }

    public void enterLittleWin() {
        extraInfo(EXTRA_LITTLE_WINDOW, getCurrentPosition(), Boolean.TRUE);
    }

    public void stopPlayback() {
        mTargetPlaying = false;
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void suspend() {
        releasePlayer();
    }

    /** Sends the play statistic, tagged with the caller's ext info, and lets the player go. */
    public void destroy() {
        Map<String, String> stat = new HashMap<>();
        stat.put("a_ext_info", mOptions.get("rw.instance.ext_info"));
        stat.put("url", mUri != null ? mUri.toString() : null);
        stat.put("page", mPageUri);
        stat.put("title", mTitle);
        stat.put("volume", mMute ? "0" : String.valueOf(Math.max(mLeftVolume, mRightVolume)));
        Statistic.write(STAT_PLAY, stat);
        releasePlayer();
        mDestroyed = true;
    }

    private void releasePlayer() {
        mTargetPlaying = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /** Kept for every source set; nothing is heard either way. */
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnExtraInfoListener(OnExtraInfoListener listener) {
        mOnExtraInfoListener = listener;
    }
}
