/*
 * Bridges Flutter method calls to native video players, each bound to one Flutter surface texture.
 * A "create" call allocates a texture, opens two event channels named after its id, gets a
 * VideoPlayerWrapper from VideoPlayerCache and stores it in videoPlayers under that id. Later
 * calls that carry a textureId go through the private overload to that wrapper. Calls without one
 * handle device-wide work: preloading, volume, brightness, orientation and system bars. The screen
 * is kept on at each create and released only when releaseExtendChannel leaves the map empty.
 */
package com.uc.ump_video_plugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.uc.apollo.Settings;
import com.uc.apollo.preload.PreLoader;
import com.uc.apollo.preload.PreloadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.Map;

/**
 * Apollo 播放器插件
 */
public class VideoPlayerPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Keyed by the Flutter texture id, which is also the suffix of both event channel names; Dart
     * refers to a player only by this number.
     */
    private final LongSparseArray<VideoPlayerWrapper> videoPlayers = new LongSparseArray<>();
    private BinaryMessenger binaryMessenger;
    private TextureRegistry mTextureRegistry;
    private Activity mActivity;
    private FlutterPlugin.FlutterAssets mFlutterAssets;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private DeviceManager deviceManager;

    /**
     * No activity is passed here, so mActivity stays null until setActivity is called.
     */
    public VideoPlayerPlugin(BinaryMessenger binaryMessenger, TextureRegistry textureRegistry, FlutterPlugin.FlutterAssets flutterAssets) {
        this.binaryMessenger = binaryMessenger;
        this.mTextureRegistry = textureRegistry;
        this.mFlutterAssets = flutterAssets;
    }


    /**
     * The create call is not answered here: initParams ends in setupVideoPlayer, which replies
     * with the texture id. Channel names must match the Dart listener, e.g. texture id 3 gives
     * "flutter.io/videoPlayer/videoEvents3" and "flutter.io/videoPlayer/extendEvents3".
     */
    private void createVideoPlayer(TextureRegistry textureRegistry, String uri, MethodChannel.Result result, Map<String, String> headers, Map<String, String> option) {
        TextureRegistry.SurfaceTextureEntry handle = textureRegistry.createSurfaceTexture();
        EventChannel textureChannel = new EventChannel(binaryMessenger, "flutter.io/videoPlayer/videoEvents" + handle.id());
        EventChannel extendTextureChannel = new EventChannel(binaryMessenger, "flutter.io/videoPlayer/extendEvents" + handle.id());

        VideoPlayerWrapper player = VideoPlayerCache.getInstance().createVideoPlayerWrapper(mActivity, textureChannel, handle, uri, result, headers, extendTextureChannel, option);
        // Stored under the texture id before initParams runs, so the id returned to Dart already
        // resolves to this wrapper.
        videoPlayers.put(handle.id(), player);
        player.initParams(textureChannel, handle, uri, result, headers, extendTextureChannel, option);
    }

    /**
     * Each dispose may be deferred to the UI thread, so the map can be cleared before teardown
     * actually happens.
     */
    private void disposeAllPlayers() {
        for (int i = 0; i < videoPlayers.size(); i++) {
            videoPlayers.valueAt(i).dispose();
        }
        videoPlayers.clear();
    }

    private void onDestroy() {
        disposeAllPlayers();
    }

    /**
     * Only clears keep-screen-on once no players remain; with two players, releasing one leaves
     * the screen on.
     */
    private void resetKeepScreenOn(Activity activity) {
        if (videoPlayers.size() <= 0) {
            getDeviceManager(activity).setKeepScreen(false);
        }
    }

    /**
     * Keys are collected first and removed after the loop, because removing inside it would shift
     * indexes and skip entries. Example: keys {1, 2, 3} with textureId 2 dispose 1 and 3 and leave
     * {2}.
     */
    private void stopOthers(long textureId) {
        if (videoPlayers != null && videoPlayers.size() > 0) {
            ArrayList<Long> potentialDispose = new ArrayList<>();
            for (int i = 0; i < videoPlayers.size(); i++) {
                if (videoPlayers.keyAt(i) != textureId) {
                    potentialDispose.add(videoPlayers.keyAt(i));
                    videoPlayers.valueAt(i).dispose();
                }
            }

            for (long next : potentialDispose) {
                videoPlayers.remove(next);
            }
        }
    }

    /**
     * Created once and then reused, so later calls ignore their activity argument and keep the one
     * first passed.
     */
    DeviceManager getDeviceManager(Activity activity) {
        if (deviceManager == null) {
            deviceManager = new DeviceManager(activity);
        }
        return deviceManager;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        TextureRegistry textures = mTextureRegistry;
        Activity activity = mActivity;

        // Only the texture registry is checked; activity can still be null below, and only the
        // orientation cases test for that.
        if (textures == null) {
            result.error("no_activity", "video_player plugin requires a foreground activity", null);
            return;
        }
        switch (call.method) {
            case "init":
                // Disposing first tears down every earlier player and releases its texture before
                // the preload cache is set up.
                disposeAllPlayers();
                VideoPlayerCache.getInstance().initCache(mActivity);//init preload cache
                result.success(null);
                break;
            case "create": {
                String uri = call.argument("uri");
                Map<String, String> headers = call.argument("headers");
                Map<String, String> option = call.argument("option");
                Log.d("devlog", "onMethodCall createVideoPlayer");
                String asset = call.argument("asset");
                if (asset != null) {
                    String assetLookupKey;
                    if ((String) call.argument("package") != null) {
                        assetLookupKey = mFlutterAssets.getAssetFilePathByName((String) call.argument("asset"), (String) call.argument("package"));
                    } else {
                        assetLookupKey = mFlutterAssets.getAssetFilePathByName((String) call.argument("asset"));
                    }
                    uri = "file:///android_asset/" + assetLookupKey;
                } else if (!TextUtils.isEmpty(uri) && uri.length() != 0) {
                    uri = call.argument("uri");
                } else {
                    // With neither an asset nor a non-empty uri no texture is created and Dart
                    // gets an error.
                    result.error("invalid_argument", "create requires an asset or a non-empty uri", null);
                    return;
                }
                createVideoPlayer(textures, uri, result, headers, option);

                // Set on every create; only resetKeepScreenOn, after releaseExtendChannel, turns
                // it off.
                getDeviceManager(activity).setKeepScreen(true);
            }
            break;
            case "getVersion": {
                result.success(ApolloConfig.getVersion());
            }
            break;
            case "setApolloPath":
                ApolloConfig.init(mActivity);
                result.success("");
                break;
            case "setSystemVolume": {
                // percent must be present and sent as a double, since the boxed argument is
                // unboxed straight into a primitive.
                double percent = call.argument("percent");
                MediaSystemHelper.getInstance(mActivity).setVolume(percent);
                result.success("");
            }
            break;
            case "setBrightness": {
                double percent = call.argument("percent");
                MediaSystemHelper.getInstance(mActivity).setWindowBrightness(percent);
                result.success("");
            }
            break;
            case "getCurrentVolumePercent": {
                result.success(MediaSystemHelper.getInstance(mActivity).getCurrentVolumePercent());
            }
            break;
            case "getWinCurrentBrightness": {
                result.success(MediaSystemHelper.getInstance(mActivity).getCurrentBrightnessPercent());
            }
            break;
            case "setOrientationPortrait":
                // A request is made only when the activity is currently landscape; the reply is
                // true when one was made and false when activity is null or already portrait. From
                // API 18 the user variant honours the user's rotation lock, older versions use the
                // sensor variant.
                boolean isSuccess = false;
                if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    isSuccess = true;
                }
                result.success(isSuccess);
                break;
            case "setOrientationLandscape":
                boolean issuccess = false;
                // Mirror of the portrait case: only a portrait activity is asked to turn, and the
                // reply says whether that happened.
                if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    issuccess = true;
                }
                result.success(issuccess);
                break;
            case "preload":
                // Dereferences mActivity, so setActivity must have run first; the library context
                // is set before the preload is added.
                Settings.setContext(mActivity.getApplicationContext());
                String s = call.argument("videoUri");

                // The listener only logs, and the call is answered at once without waiting for the
                // preload to finish.
                ApolloUtil.add(call.argument("key"), s, call.argument("header"), new PreloadListener() {
                    @Override
                    public void onInfo(String productId, int what, int extra) {
                        Log.d("devlog-preloadresult", "videoId: " + productId);
                    }
                });
                result.success("");
            break;
            case "removePreload":
                // Removes by the same key that was passed to preload.
                PreLoader.remove((String) call.argument("key"));
                result.success("");
            break;
            case "setSystemBar":
                // show must be a non-null boolean; true shows both the status and navigation bars,
                // false hides both.
                if ((boolean)call.argument("show")){
                    getDeviceManager(mActivity).showSysStatusBar();
                    getDeviceManager(mActivity).showNavigationBar(false);
                }else {
                    getDeviceManager(mActivity).hideSysStatusBar();
                    getDeviceManager(mActivity).hideNavigationBar(false);
                }
                result.success("");
            break;
            case "videoCutOut":
                result.success(false);
            break;
            case "supportFFmpeg":
                result.success(false);
                break;
            default: {
                // A method with no textureId that matched no case above succeeds with null instead
                // of reporting notImplemented.
                if (call.argument("textureId") == null) {
                    result.success(null);
                    return;
                }

                // The standard codec sends small integers as Integer and large ones as Long, so
                // the value is read through Number.
                long textureId = ((Number) call.argument("textureId")).longValue();
                VideoPlayerWrapper player = videoPlayers.get(textureId);
                // An id already removed, for example by releaseExtendChannel, succeeds with null
                // rather than erroring.
                if (player == null) {
                    result.success(null);
                    return;
                }
                onMethodCall(call, result, textureId, player);
                break;
            }
        }
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs only for a textureId that still has a live wrapper in videoPlayers.
     */
    private void onMethodCall(MethodCall call, MethodChannel.Result result, long textureId, VideoPlayerWrapper player) {
        Activity activity = mActivity;
        switch (call.method) {
            case "setLooping":
                player.setLooping((boolean) call.argument("looping"));
                result.success(null);
                break;
            case "setVolume":
                player.setVolume((double) call.argument("volume"));
                result.success(null);
                break;
            case "play":
                player.play();
                result.success(null);
                break;
            case "pause":
                player.pause();
                result.success(null);
                break;
            case "seekTo":
                // location may arrive as Integer or Long and is narrowed to int.
                player.seekTo(((Number) call.argument("location")).intValue());
                result.success(null);
                break;
            case "position":
                result.success(player.getPosition());
                break;
            case "dispose":
                // The wrapper stays in videoPlayers after dispose; releaseExtendChannel is the
                // call that removes the entry.
                player.dispose();
                result.success(null);
                break;
            case "setOrientationPortrait":
                boolean isSuccess = false;
                if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                    isSuccess = true;
                }
                result.success(isSuccess);
                break;
            case "setOrientationLandscape":
                boolean issuccess = false;
                if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    issuccess = true;
                }
                result.success(issuccess);
                break;
            case "setMute":
                player.setMute((boolean) call.argument("mute"));
                result.success(null);
                break;
            case "releaseExtendChannel":
                // The entry is removed before resetKeepScreenOn so the size check counts this
                // release; with two players, releasing one leaves size 1 and the screen stays on.
                player.releaseExtend();
                videoPlayers.remove(textureId);
                result.success(null);
                resetKeepScreenOn(activity);
                break;
            case "setOption":
                // A null key or value is dropped silently by the wrapper.
                player.setOption(call.argument("key"), call.argument("value"));
                result.success(null);
            break;
            default:
                result.notImplemented();
                break;
        }
    }
}
