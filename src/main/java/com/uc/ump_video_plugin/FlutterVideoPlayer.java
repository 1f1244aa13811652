/*
 * Wraps an Apollo video view adapter and forwards play, pause, seek, stop, destroy, volume and
 * option calls to it, recording the last requested play state. The constructor builds the adapter
 * and copies the initial options into it. Callbacks only arrive after addVideoViewListener
 * registers a BaseVideoViewListener. That listener stores the MediaPlayer and video size on
 * prepare and attaches the outside surface; it starts a repeating main-thread position update on
 * start and cancels it on pause or completion. A surface given to setSurface reaches the player
 * only when onPrepared runs.
 */
package com.uc.ump_video_plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.uc.apollo.media.MediaPlayer;
import com.uc.apollo.media.base.Statistic;

import java.util.Iterator;
import java.util.Map;

public class FlutterVideoPlayer implements IAurorPlayer {

    private final String TAG = "FlutterMediaPlayer";

    private Context mContext;
    /**
     * Stays null until onPrepared supplies it; until then setSurfaceInner does nothing.
     */
    private MediaPlayer mInnerMediaPlayer;
    private IVideoViewAdapter mVideoViewAdapter;
    /**
     * Only stored by setSurface; it is applied to the player in onPrepared.
     */
    private Surface mOutsideSurface;
    private Map<String, String> mOption;
    private IVideoViewListener mVideoViewListener;
    /**
     * One instance, created in init, so that stopProgressUpdate can remove exactly the callbacks
     * that were posted.
     */
    private Runnable mUpdateProgressRunnable;

    /**
     * Width and height come from onPrepared and stay 0 before it.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Smallest reported cached duration: 0 before the first report, -1 after an empty report.
     */
    private int mCachePosition;
    /**
     * Read only by onCompletion; the adapter itself is not told about looping.
     */
    protected boolean mLooping;

    /**
     * setSurfaceInner checks only for START, to decide whether attaching a surface should resume
     * playback.
     */
    private int mPlayState = PlayState.CREATE;


    private static final long PLAYER_PROGRESS_UPDATE_DELAY_IN_MS = 250L;


    public FlutterVideoPlayer(Context context, Map<String, String> mOption) {
        this.mContext = context;
        this.mOption = mOption;
        init();
        initVideoView();
    }

    /**
     * While playing, the position goes to the listener every PLAYER_PROGRESS_UPDATE_DELAY_IN_MS.
     */
    private void init() {
        mUpdateProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mVideoViewListener != null) {
                    mVideoViewListener.onCurrentPosUpdate(getCurrentPosition());
                }
                // Reposting itself makes the update repeat until removeCallbacks cancels it;
                // mVideoViewListener is null-checked because the loop can run before a listener is
                // added.
                VideoPlayerHelper.getInstance().getMainHandler().postDelayed(this, PLAYER_PROGRESS_UPDATE_DELAY_IN_MS);
            }
        };
    }

    private void stopProgressUpdate() {
        // Removes every pending post of this runnable from the main handler, which ends the
        // repeating update.
        VideoPlayerHelper.getInstance().getMainHandler().removeCallbacks(mUpdateProgressRunnable);
    }


    /**
     * 返回各缓存时长中的最小值，为空时返回 -1
     */
    private int getCacheDurition(Map cacheDurition) {
        // -1 doubles as "no entry yet". The first value seeds the minimum. Example: {a="3000",
        // b="1200"} gives 1200, and an empty map gives -1.
        int min = -1;
        Iterator<Map.Entry<String, String>> cacheIterator = cacheDurition.entrySet().iterator();
        while (cacheIterator.hasNext()) {
            Map.Entry<String, String> cacheDuriton = cacheIterator.next();
            // A value that is not an integer throws NumberFormatException out of this method and
            // out of the cache callback.
            int Value = Integer.parseInt(cacheDuriton.getValue());
            if (min == -1) {
                min = Value;
            }
            if (min >= Value) {
                min = Value;
            }

        }
        return min;
    }

    /**
     * 初始化VideoView
     */
    private void initVideoView() {
        mVideoViewAdapter = VideoViewFactory.createVideoView(mContext,
                VideoExportConst.VideoViewType.APOLLO, null, null, true);
        // A null or empty option map leaves the adapter with its defaults.
        if (mOption != null && mOption.size() > 0) {
            Iterator<String> optionKeys = mOption.keySet().iterator();
            while (optionKeys.hasNext()) {
                String nextKey = optionKeys.next();
                mVideoViewAdapter.setOption(nextKey, mOption.get(nextKey));
            }
        }
        Log.d("MediaPlayer------->>>>", "" + mVideoViewAdapter.getVideoViewType());
    }

    /**
     * 设置surface
     *
     * @param surface
     */
    private void setSurfaceInner(Surface surface) {
        if (mInnerMediaPlayer != null) {
            // A missing or invalid surface detaches output and pauses the player. A valid surface
            // resumes playback only if start was the last request: after start, prepare resumes;
            // after pause, it stays paused.
            if (surface == null || !surface.isValid()) {
                mInnerMediaPlayer.setSurface(null);
                mInnerMediaPlayer.pause();
            } else {
                mInnerMediaPlayer.setSurface(surface);
                if (mPlayState == PlayState.START) {
                    mInnerMediaPlayer.start();
                }
            }
        }
    }

    /**
     * Without an adapter or with a null listener this returns silently and nothing is registered.
     */
    public void addVideoViewListener(BaseVideoViewListener videoViewListener) {
        if (mVideoViewAdapter == null) {
            return;
        }
        if (videoViewListener == null) {
            return;
        }
        // The same object receives every adapter callback below; it also serves the progress loop
        // and removeStatListener.
        mVideoViewListener = videoViewListener;
        // 准备
        mVideoViewAdapter.setOnPreparedListener(mVideoViewListener);
        // 缓冲更新
        mVideoViewAdapter.setOnBufferingUpdateListener(mVideoViewListener);
        // 视频播放完毕
        mVideoViewAdapter.setOnCompletionListener(mVideoViewListener);
        // 播放器状态改变
        mVideoViewAdapter.setOnInfoListener(mVideoViewListener);
        // 播放遇到错误
        mVideoViewAdapter.setOnErrorListener(mVideoViewListener);
        // 播放器的扩展信息，客户端自定义拓展使用
        mVideoViewAdapter.setOnExtraInfoListener(mVideoViewListener);
        // 视频加载核心
        mVideoViewAdapter.setOnLoadListener(mVideoViewListener);

        mVideoViewAdapter.setOnPlayStateChangeListener(mVideoViewListener);
        // 设置拉伸
        mVideoViewAdapter.setOnScreenChangeListener(mVideoViewListener);
        //当url地址传输过来之后
        mVideoViewAdapter.setOnVideoUriSetted(mVideoViewListener);

        mVideoViewAdapter.setOnGetDurationListener(mVideoViewListener);

        // player被销毁的监听
        mVideoViewAdapter.setOnDestroyListener(mVideoViewListener);

        mVideoViewAdapter.setOnCachedPositionsListener(mVideoViewListener);
        // The outputter is removed only by removeStatListener; destroy does not remove it.
        Statistic.addOutputter(mVideoViewListener);
    }


    @Override
    public void destroy() {
        if (mVideoViewAdapter != null) {
            // The state becomes DESTROY before the adapter is destroyed, and progress updates stop
            // so the loop no longer polls a destroyed view.
            mPlayState = PlayState.DESTROY;
            stopProgressUpdate();
            mVideoViewAdapter.destroy();
        }
    }

    public int getCachePosition() {
        return mCachePosition;
    }

    public int getCurrentPosition() {
        if (mVideoViewAdapter != null) {
            return mVideoViewAdapter.getCurrentPosition();
        }
        return 0;
    }


    public int getDuration() {
        if (mVideoViewAdapter != null) {
            return mVideoViewAdapter.getDuration();
        }
        // -1 signals that no adapter exists, unlike getCurrentPosition, which gives 0 in that
        // case.
        return -1;
    }

    public String getOption(String key) {
        return mVideoViewAdapter.getOption(key);
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public void pause() {
        if (mVideoViewAdapter != null) {
            // Progress updates keep running until the onPause callback stops them.
            mPlayState = PlayState.PAUSE;
            mVideoViewAdapter.pause();
        }
    }

    public void removeStatListener(){
        Statistic.removeOutputter(mVideoViewListener);
    }

    @Override
    public void seeKTo(int position) {
        if (mVideoViewAdapter != null) {
            mVideoViewAdapter.seekTo(position);
        }
    }

    /**
     * Looping is done by hand in onCompletion, which seeks to 0 and starts again.
     */
    public void setLooping(boolean looping) {
        this.mLooping = looping;
    }

    @Override
    public void setMute(boolean muted) {
        ApolloUtil.setMute(mVideoViewAdapter, muted);
    }

    public void setVolume(double volume) {
        ApolloUtil.setVolume(mVideoViewAdapter, (float) volume);
    }

    /**
     * The stored map is replaced and each entry is pushed to the adapter.
     */
    public void setOption(Map<String, String> mOption) {
        this.mOption = mOption;
        if (mOption != null && mOption.size() > 0) {
            Iterator<String> optionKeys = mOption.keySet().iterator();
            while (optionKeys.hasNext()) {
                String nextKey = optionKeys.next();
                mVideoViewAdapter.setOption(nextKey, mOption.get(nextKey));
            }
        }

    }

    public void setOption(String key, String value) {
        mVideoViewAdapter.setOption(key, value);
    }

    /**
     * Only stored; a surface set after onPrepared has already run is not applied by this method.
     */
    public void setSurface(Surface surface) {
        this.mOutsideSurface = surface;
    }

    @Override
    public void setVideoURI(String uri, Map<String, String> mUAofVideoView) {
        if (mVideoViewAdapter != null) {
            mVideoViewAdapter.setVideoURI(uri, mUAofVideoView);
        }
    }

    @Override
    public void start() {
        if (mVideoViewAdapter != null) {
            // START is set before starting so that a later onPrepared with a valid surface resumes
            // the player.
            mPlayState = PlayState.START;
            mVideoViewAdapter.start();
        }
    }

    @Override
    public void stop() {
        if (mVideoViewAdapter != null) {
            mPlayState = PlayState.STOP;
            stopProgressUpdate();
            mVideoViewAdapter.stop();
        }
    }


    /**
     * An inner class, so its callbacks write the outer player's fields directly; most callbacks
     * are empty and serve as hooks for subclasses.
     */
    public class BaseVideoViewListener implements IVideoViewListener{
        @Override
        public void onCachePositionUpdate(Map cacheMap) {
            // For example, cached durations of "3000" and "1200" set mCachePosition to 1200.
            mCachePosition = getCacheDurition(cacheMap);
            Log.d(TAG, "onCachePositionUpdate: " + mCachePosition + " duration: " + getDuration());

        }

        @Override
        public void onCompletion() {
            Log.d(TAG, "======== onCompletion =====");
            // The loop stops at the end of playback; when looping, start triggers onStart, which
            // restarts it.
            stopProgressUpdate();
            if (mLooping) {
                seeKTo(0);
                start();
            }
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onEnterFullScreen() {

        }

        @Override
        public boolean onError(int what, int extra) {
            return false;
        }

        @Override
        public void onExitFullScreen() {

        }

        @Override
        public void onExtraInfo(int infoId, int iExtra, Object oExtra) {

        }

        @Override
        public void onGetCurrentFrame(Rect rect, Rect rect1, Bitmap bitmap) {

        }

        @Override
        public void onGetDuration() {

        }

        @Override
        public void onHadAttachedToLittleWindow(boolean hadAttached, int position) {

        }

        @Override
        public boolean onInfo(int i, int i1) {
            return false;
        }

        @Override
        public void onLoad(Bundle bundle) {

        }

        @Override
        public void onPause() {
            stopProgressUpdate();
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer, int width, int height) {
            Log.d(TAG, "----- onPrepared -----");
            // Keeping the player lets setSurfaceInner attach or detach the surface directly on it.
            mInnerMediaPlayer = mediaPlayer;
            mVideoWidth = width;
            mVideoHeight = height;
            setSurfaceInner(mOutsideSurface);
        }

        @Override
        public void onStart() {
            // Cancelling first means that repeated onStart calls still leave only one update loop
            // running.
            stopProgressUpdate();
            VideoPlayerHelper.getInstance().getMainHandler().post(mUpdateProgressRunnable);
        }

        @Override
        public void onVideoUriSetted() {

        }

        @Override
        public void setSupportLittleWindow(boolean supportLittleWindow) {

        }

        @Override
        public void write(int i, Map<String, String> map) {

        }

        @Override
        public void onBufferingUpdate(int position) {

        }

        /**
         * The progress runnable calls this every 250 ms while playing; it does nothing here, so
         * subclasses override it to receive positions.
         */
        public void onCurrentPosUpdate(int position){

        }
    }

    /**
     * Plain int constants; only START is compared anywhere in this class.
     */
    private interface PlayState {
        int CREATE = 0;
        int START = 1;
        int PAUSE = 2;
        int STOP = 3;
        int DESTROY = 4;
    }
}
