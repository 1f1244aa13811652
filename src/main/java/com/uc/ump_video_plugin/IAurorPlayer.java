/*
 * Controls for one video player: load a source with request headers, then start, pause, seek,
 * mute, stop and release it.
 */
package com.uc.ump_video_plugin;

import java.util.Map;

/**
 * A player of one video source.
 */
public interface IAurorPlayer {

    void destroy();

    void pause();

    void seeKTo(int position);

    void setMute(boolean muted);

    void setVideoURI(String uri, Map<String, String> headers);

    void start();

    void stop();
}
