/*
 * Wraps one FlutterVideoPlayer drawing into a Flutter surface texture and turns its listener
 * callbacks into map events keyed by "event". Playback, buffering and error events go to the main
 * channel's sink; destroy and performance stats go to the extend channel's sink. A wrapper is
 * created with init, which builds the player and registers the listener; initParams then sets
 * options and the URI, binds channels and surface, replies with the texture id and starts
 * playback. dispose tears everything down on the main thread, and the isUsing and isDisposed flags
 * let the cache decide whether a wrapper can be handed out.
 */
package com.uc.ump_video_plugin;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.uc.apollo.media.MediaPlayer;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayerWrapper {
    private static final String TAG = "VideoPlayerPlugin";

    /**
     * Set by the first onPrepared; it gates the initialized event and whether disposeInner calls
     * stop, and is reset on dispose.
     */
    private boolean isInitialized = false;
    /**
     * Makes the firstFrame event fire once per wrapper until dispose resets it.
     */
    private boolean isFirstFrame = false;
    /**
     * Performance stats are forwarded only while this is non-null.
     */
    public String mUrl = null;
    private FlutterVideoPlayer videoPlayer;
    /**
     * Null until setupVideoPlayer, so every send method returns early if a callback fires before
     * setup.
     */
    private QueuingEventSink eventSink;
    private EventChannel eventChannel;
    private TextureRegistry.SurfaceTextureEntry textureEntry;
    private EventChannel extendChannel;
    private QueuingEventSink extendEventSink;
    private boolean isUsing = false;
    private boolean isDisposed = false;

    private Surface surface;

    /**
     * Builds only the player; channels, sinks and surface stay unset until initParams runs.
     */
    VideoPlayerWrapper(Context context) {
        init(context);
    }

    /**
     * Stores channels and URL but sets up no sinks or surface; initParams repeats these
     * assignments and does that work.
     */
    VideoPlayerWrapper(Context context, EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry handle, String uri, MethodChannel.Result result, Map<String, String> headers, EventChannel extendChannel, Map<String, String> option) {
        this.eventChannel = eventChannel;
        this.textureEntry = handle;
        this.extendChannel = extendChannel;
        mUrl = uri;
        init(context);
    }

    /**
     * True only when the player option is exactly "1"; events report it as decoder "1" or "0".
     */
    private boolean isHardCode() {
        return "1".equals(videoPlayer.getOption("ro.instance.decode_video_use_mediacodec"));
    }


    private void sendBufferEnd() {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferingEnd");
        eventSink.success(event);
    }

    private void sendBufferPercent(int percent) {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferPercent");
        event.put("percent", percent);
        eventSink.success(event);
    }

    private void sendBufferStart() {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferingStart");
        eventSink.success(event);
    }

    private void sendBufferingUpdate() {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "bufferingUpdate");
        // Buffered data is sent as one range from 0 to the cache position, e.g. a cache position
        // of 5000 gives values [[0, 5000]].
        List<? extends Number> range = Arrays.asList(0, videoPlayer.getCachePosition());
        Log.d(TAG, "buffer: " + videoPlayer.getCachePosition());
        event.put("values", Collections.singletonList(range));
        eventSink.success(event);
    }

    private void sendComplete() {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "completed");
        event.put("decoder", isHardCode() ? "1" : "0");
        eventSink.success(event);
    }

    /**
     * Goes to the extend sink, so it reaches Dart only while the extend channel has a listener.
     */
    private void sendDestroy() {
        if (extendEventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "onDestroy");
        extendEventSink.success(event);
    }

    private void sendError(int what, int extra) {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "onError");
        event.put("what", what);
        event.put("extra", extra);
        eventSink.success(event);
    }

    @SuppressWarnings({"all"})
    private void sendFirstFrame() {
        if (eventSink == null) {
            return;
        }
        // The caller sets isFirstFrame before calling, so the event carries the video size known
        // at that moment.
        if (isFirstFrame) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "firstFrame");
            event.put("width", videoPlayer.getVideoWidth());
            event.put("height", videoPlayer.getVideoHeight());
            eventSink.success(event);
        }
    }

    @SuppressWarnings({"all"})
    private void sendInitialized() {
        if (eventSink == null) {
            return;
        }
        if (isInitialized) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "initialized");
            event.put("duration", videoPlayer.getDuration());
            event.put("width", videoPlayer.getVideoWidth());
            event.put("height", videoPlayer.getVideoHeight());
            // Always true; the key is sent with this exact spelling.
            event.put("needFristFrameCallback", true);
            event.put("decoder", isHardCode() ? "1" : "0");
            eventSink.success(event);
        }
    }

    private void sendPause() {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "onPause");
        eventSink.success(event);
    }

    private void sendPerformanceStat(Map<String, String> stat) {
        if (extendEventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "onStat");
        event.put("values", stat);
        extendEventSink.success(event);
    }

    private void sendPosChange(int pos) {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "pos");
        event.put("pos", pos);
        eventSink.success(event);
    }

    private void sendStart() {
        if (eventSink == null) {
            return;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", "onStart");
        eventSink.success(event);
    }

    /**
     * New sinks are made on each call, replacing any earlier ones. Each stream handler sets the
     * Dart listener as the sink's delegate on listen and clears it on cancel. The surface wraps
     * the texture's SurfaceTexture so frames land in the Flutter texture, and the reply map
     * {"textureId": id} answers the create call.
     */
    private void setupVideoPlayer(EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry, MethodChannel.Result result) {
        eventSink = new QueuingEventSink();
        extendEventSink = new QueuingEventSink();

        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink sink) {
                eventSink.setDelegate(sink);
            }

            @Override
            public void onCancel(Object o) {
                eventSink.setDelegate(null);
            }
        });

        extendChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink sink) {
                extendEventSink.setDelegate(sink);
            }

            @Override
            public void onCancel(Object o) {
                extendEventSink.setDelegate(null);
            }
        });
        // 初始化播放器
        surface = new Surface(textureEntry.surfaceTexture());
        // Kept in a field so disposeInner can release it.
        videoPlayer.setSurface(surface);

        Map<String, Object> reply = new HashMap<>();
        reply.put("textureId", textureEntry.id());
        result.success(reply);
    }

    /**
     * Teardown must run on the main looper; from any other thread it is posted and this call
     * returns before anything is released.
     */
    void dispose() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            VideoPlayerHelper.getInstance().postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disposeInner();
                }
            });
        } else {
            disposeInner();
        }
    }

    synchronized void disposeInner() {
        // Sets this wrapper's hashCode as an option; write forwards only stats whose "a_ext_info"
        // equals the same hashCode string.
        videoPlayer.setOption("rw.instance.ext_info", String.valueOf(this.hashCode()));
        // The player is stopped only if it was ever prepared, then the surface is released before
        // the player is destroyed.
        if (isInitialized) {
            videoPlayer.stop();
        }
        if (surface != null) {
            surface.release();
        }
        if (videoPlayer != null) {
            videoPlayer.destroy();
        }
        this.textureEntry.release();
        // Only the main channel is detached here; the extend channel is detached by releaseExtend.
        this.eventChannel.setStreamHandler(null);
        setUsing(false);
        isDisposed = true;
        isFirstFrame = false;
        isInitialized = false;
    }

    long getPosition() {
        // The player's current position, widened to long for the reply to Dart.
        return videoPlayer.getCurrentPosition();
    }

    public void init(Context context) {
        videoPlayer = new FlutterVideoPlayer(context, null);
        // Each override calls the base listener first and then sends its event to Dart.
        videoPlayer.addVideoViewListener(videoPlayer.new BaseVideoViewListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                super.onBufferingUpdate(percent);
                sendBufferPercent(percent);
            }

            @Override
            public void onCachePositionUpdate(Map header) {
                super.onCachePositionUpdate(header);
                sendBufferingUpdate();
            }

            @Override
            public void onCompletion() {
                super.onCompletion();
                sendComplete();
            }

            @Override
            public void onCurrentPosUpdate(int pos) {
                super.onCurrentPosUpdate(pos);
                sendPosChange(pos);
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                sendDestroy();
            }

            @Override
            public boolean onError(int what, int extra) {
                sendError(what, extra);
                return false;
            }

            @Override
            public boolean onInfo(int what, int subType) {
                switch (what) {
                    case 701:
                        //开始缓冲
                        sendBufferStart();
                        break;
                    case 702:
                        //缓冲结束
                        sendBufferEnd();
                        break;
                    case 3:
                        //视频已经解码开始渲染
                        if (!isFirstFrame) {
                            isFirstFrame = true;
                            sendFirstFrame();
                        }
                        break;
                    default:
                        break;
                }

                // The base listener's answer is returned after any event has been sent.
                return super.onInfo(what, subType);
            }

            @Override
            public void onPause() {
                super.onPause();
                sendPause();
            }

            @Override
            public void onPrepared(final MediaPlayer player, int width, int height) {
                super.onPrepared(player, width, height);
                // Later prepares of the same player send no further initialized event until
                // dispose resets the flag.
                if (!isInitialized) {
                    isInitialized = true;
                    sendInitialized();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                sendStart();
            }

            @Override
            public void write(int what, final Map<String, String> stat) {
                super.write(what, stat);
                // Only stats with what equal to 4 are handled; off the main thread the check is
                // posted so the extend sink is used on the main thread. A stat passes only if its
                // "a_ext_info" equals this wrapper's hashCode as a string, e.g. hashCode 12345
                // needs "12345", and mUrl is set.
                if (what == 4) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        VideoPlayerHelper.getInstance().postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (stat.containsKey("a_ext_info")
                                        && mUrl != null
                                        && String.valueOf(VideoPlayerWrapper.this.hashCode()).equals(stat.get("a_ext_info"))) {
                                    sendPerformanceStat(stat);
                                }
                            }
                        });
                    } else {
                        if (stat.containsKey("a_ext_info")
                                && mUrl != null
                                && String.valueOf(VideoPlayerWrapper.this.hashCode()).equals(stat.get("a_ext_info"))) {
                            sendPerformanceStat(stat);
                        }
                    }

                }
            }
        });
    }

    /**
     * Order matters: options are set before the URI, extendChannel must be assigned before
     * setupVideoPlayer sets its stream handler, and start comes last. Null headers become an empty
     * map.
     */
    public void initParams(EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry, String uri, MethodChannel.Result result, Map<String, String> headers, EventChannel extendChannel, Map<String, String> option) {
        this.eventChannel = eventChannel;
        this.textureEntry = textureEntry;
        this.extendChannel = extendChannel;
        mUrl = uri;
        videoPlayer.setOption(option);
        Log.d(TAG, "devlog headers: --" + (headers != null ? headers.toString() : "no headers"));
        videoPlayer.setVideoURI(uri, headers == null ? new HashMap<String, String>() : headers);
        setupVideoPlayer(eventChannel, textureEntry, result);
        videoPlayer.start();
    }

    boolean isUsing() {
        return isUsing;
    }

    /** A disposed wrapper's player is destroyed: the pool must not hand it out again. */
    boolean isDisposed() {
        return isDisposed;
    }

    void pause() {
        videoPlayer.pause();
    }

    void play() {
        videoPlayer.start();
    }

    /**
     * Both steps are null-checked, so this can be called on a wrapper that never got an extend
     * channel or player.
     */
    void releaseExtend() {
        if (this.extendChannel != null) {
            this.extendChannel.setStreamHandler(null);
        }

        if (videoPlayer != null) {
            videoPlayer.removeStatListener();
        }
    }

    void seekTo(int location) {
        videoPlayer.seeKTo(location);
    }

    void setLooping(boolean looping) {
        videoPlayer.setLooping(looping);
    }

    void setMute(boolean whether) {
        videoPlayer.setMute(whether);
    }

    void setOption(String key, String value) {
        // A null key or value is ignored without error.
        if (key != null && value != null) {
            videoPlayer.setOption(key, value);
        }
    }

    /**
     * Cleared again by disposeInner.
     */
    void setUsing(boolean arg) {
        this.isUsing = arg;
    }

    void setVolume(double volume) {
        videoPlayer.setVolume(volume);
    }
}
