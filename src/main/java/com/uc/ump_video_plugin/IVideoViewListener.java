package com.uc.ump_video_plugin;

import com.uc.apollo.media.base.Statistic;

/**
 * One listener for every event of a video view, also taking the player statistics.
 */
public interface IVideoViewListener extends IVideoViewAdapter.OnPreparedListener,
        IVideoViewAdapter.OnBufferingUpdateListener, IVideoViewAdapter.OnCompletionListener,
        IVideoViewAdapter.OnInfoListener, IVideoViewAdapter.OnErrorListener,
        IVideoViewAdapter.OnExtraInfoListener, IVideoViewAdapter.OnLoadListener,
        IVideoViewAdapter.OnPlayStateChangeListener, IVideoViewAdapter.OnScreenChangeListener,
        IVideoViewAdapter.OnVideoUriSettedListener, IVideoViewAdapter.OnGetDurationListener,
        IVideoViewAdapter.OnDestroyListener, IVideoViewAdapter.OnShellCachedPositionsListener,
        IVideoViewAdapter.OnGetCurrentFrameListener,
        IVideoViewAdapter.OnHadAttachedToLittleWindowListener, Statistic.Outputter {

    void setSupportLittleWindow(boolean supportLittleWindow);

    /** The play position (ms), reported while playing. */
    void onCurrentPosUpdate(int position);
}
