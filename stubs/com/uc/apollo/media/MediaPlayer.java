// Stand-in for the UC Apollo media SDK's com.uc.apollo.media.MediaPlayer: the player core. It
// decodes and draws nothing. Preparing reads the duration and video size of the source from its
// metadata (android.media.MediaMetadataRetriever); playing runs a clock from the last position, so
// the position moves on with time, holds at a pause, jumps at a seek and ends at the duration,
// where the completion listener is called. Callbacks come on the main looper.
package com.uc.apollo.media;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.Map;

public class MediaPlayer {

    /** What onError reports when the source cannot be opened. */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp, int width, int height, int duration);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Uri mUri;
    private Map<String, String> mHeaders;
    private boolean mPrepared;
    private boolean mPlaying;
    private int mDuration;
    private int mWidth;
    private int mHeight;
    /** The position at mStartedAt while playing, the position itself otherwise. */
    private int mPosition;
    private long mStartedAt;
    private Surface mSurface;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    private final Runnable mPrepare = new Runnable() {
        @Override
        public void run() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mUri.toString(), mHeaders);
                mDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                mWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                mHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            mPrepared = true;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, 100);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(MediaPlayer.this, mWidth, mHeight, mDuration);
            }
        }
    };

    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mPlaying = false;
            mPosition = mDuration;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(MediaPlayer.this);
            }
        }
    };

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setDataSource(Uri uri, Map<String, String> headers) {
        mUri = uri;
        mHeaders = headers;
    }

    /** Prepares on the main looper after the caller returns; a live source (no duration) never ends. */
    public void prepareAsync() {
        mHandler.post(mPrepare);
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    /** Does nothing before preparing; after the end it plays again from the start. */
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mDuration > 0 && mPosition >= mDuration) {
            mPosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mComplete);
    }

    public void seekTo(int msec) {
        if (!mPrepared) {
            return;
        }
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mComplete);
        if (mDuration > 0) {
            mHandler.postDelayed(mComplete, mDuration - mPosition);
        }
    }

    /** A stopped player must be prepared again. */
    public void stop() {
        pause();
        mPrepared = false;
        mPosition = 0;
    }

    public void release() {
        stop();
        mHandler.removeCallbacks(mPrepare);
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnBufferingUpdateListener = null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public int getCurrentPosition() {
        if (!mPlaying) {
            return mPosition;
        }
        int position = mPosition + (int) (SystemClock.uptimeMillis() - mStartedAt);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getVideoWidth() {
        return mWidth;
    }

    public int getVideoHeight() {
        return mHeight;
    }

    /** The surface frames would be drawn on; null detaches it. */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }
}
