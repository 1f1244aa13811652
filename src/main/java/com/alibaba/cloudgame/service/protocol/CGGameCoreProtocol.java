package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.CGNotifyActionResultParams;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteBusUserNotifyListener;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The game core plug-in: session, video and input. Calls that take a handlerId answer later with
 * events on CGPaaSListenerProtocol carrying that id.
 */
public interface CGGameCoreProtocol {
    /**
     * Loads the JS core into a WebView that the SDK built and that loads the SDK's page.
     */
    void init(Context context, WebView webView);

    /**
     * Loads the JS core script into the core's own QuickJS runtime; loadCallBack gets the result.
     */
    void init(Context context, String js, JSLoadCallBack loadCallBack, JSRuntimeConfig config);

    /**
     * Replaces the JS runtime with a WebView after QuickJS failed.
     */
    void setWebView(WebView webView);

    void refreshConfig(Map<String, Object> params, String handlerId);

    void switchClusterType(Map<String, Object> params, String handlerId);

    void clearUpClusterType(String handlerId);

    void prepare(String handlerId, CGGameCorePrepareObj prepareObj);

    /**
     * Puts the game view into containerLayout.
     */
    void start(Context context, String handlerId, FrameLayout containerLayout);

    void pause();

    void resume();

    void stop(String handlerId);

    void stop(String handlerId, boolean stopGameSession);

    void stop(String handlerId, String source, String userId, String stopMsg);

    String getBizDataForServer();

    void requestRegionList(String handlerId, String data, boolean forceRequest);

    boolean setHidConfig(String hidName, boolean enable);

    boolean getHidConfig(String hidName);

    void defaultTouchEvent(MotionEvent event);

    void customMouseEvent(CGMouseEventObj event);

    void customKeyboardEvent(CGKeyboardEventObj event);

    void customGamepadEvent(CGCustomGamepadEventObj event);

    void notifyActionResult(CGNotifyActionResultParams params);

    void onConfigurationChanged(Configuration configuration);

    void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration);

    void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Passes text through to the game.
     */
    void serviceSendCommand(String data);

    void sendDataToGame(byte[] data);

    void sendDataToGame(byte[] data, HashMap<String, Object> params);

    /**
     * The current video size as "WIDTHxHEIGHT", "" before there is one.
     */
    String getDisplaySize();

    void requestGameState(String handlerId, String gameSession, String userId);

    void retryConnectServer();

    void setAudioMute(Context context, boolean mute);

    void setGamingConfig(JSONObject gamingConfig, String handlerId);

    void resetGamePadInfo(int playerId);

    void setVideoSize(Context context, int code);

    void setBitrate(Context context, int bitrate, int mode);

    void enableRemoteLog(String[] roomIds);

    void disableRemoteLog();

    void setRemoteBusUserAuthorizate(CGRemoteBusUserNotifyListener listener);

    void remoteBusDownloadVideo(String userString, boolean isForce, String savePath);

    void remoteBusStopDownloadVideo();

    void remoteBusUploadPicture(String picturePath, boolean compress);

    void remoteBusStopUploadPicture();

    void checkNetworkSpeed(String handlerId, long timeout);
}
