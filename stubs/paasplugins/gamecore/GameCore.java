/*
 * Stand-in for the game client of the SDK's "gamecore-plugin" (outside code). It renders and
 * streams nothing: it records what it is asked, keeps the session state a game client has
 * (app key, system info, game session, last region, HID switches, the game view it put into the
 * container) and answers through the SDK's listener with its own events, type "20":
 * 201010 prepared, 202010 started, 203010 paused, 204010 resumed, 205010 stopped, 206010 region
 * list, 207010 game state. The QuickJS init loads any non-empty script.
 */
package paasplugins.gamecore;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.JSRuntime.JSLoadCallBack;
import com.alibaba.cloudgame.service.JSRuntime.JSRuntimeConfig;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.CGNotifyActionResultParams;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteBusUserNotifyListener;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGAppContextProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import paasplugins.StandInPlugin;

public class GameCore implements CGGameCoreProtocol, CGGameInfoProtocol, CGAppContextProtocol,
        CGSystemInfoProtocol, CGApiConfigProtocol {

    /** Tag of the view the stand-in puts into the game container on start. */
    public static final String GAME_VIEW_TAG = "cg-game-view";

    private final Context context;
    private final Map<String, Object> systemInfo = new ConcurrentHashMap<>();
    private final Map<String, Boolean> hidConfig = new ConcurrentHashMap<>();
    private String accessKey = "";
    private String region = "";
    private String gameSession = "";
    private FrameLayout container;
    private View gameView;

    GameCore(Context context) {
        this.context = context;
    }

    private static void event(String handlerId, String level, String code, Object message) {
        CGPaaSListenerProtocol listener = CloudGameService.getService(CGPaaSListenerProtocol.class);
        if (listener != null) {
            listener.onListener(handlerId, level, "20", code, message);
        }
    }

    // --- app context, system info, API config

    @Override
    public void setAppContext(String accessKey, String accessSecret) {
        StandInPlugin.record("appContext.set", accessKey);
        this.accessKey = accessKey;
    }

    @Override
    public void addParam(String key, String value) {
        systemInfo.put(key, value);
    }

    @Override
    public void addParams(Map<String, Object> params) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                systemInfo.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public Map<String, Object> getSystemInfoMap() {
        return new HashMap<>(systemInfo);
    }

    @Override
    public void setConfigData(Context context, String accessKey, String accessSecret, String configData) {
        StandInPlugin.record("apiConfig.set", accessKey, configData);
    }

    // --- JS runtime

    @Override
    public void init(Context context, WebView webView) {
        StandInPlugin.record("gameCore.initWebView");
    }

    @Override
    public void init(Context context, String js, JSLoadCallBack loadCallBack, JSRuntimeConfig config) {
        StandInPlugin.record("gameCore.initQuickJS", js == null ? 0 : js.length());
        if (js == null || js.isEmpty()) {
            loadCallBack.onLoadFail();
        } else {
            loadCallBack.onLoadSuccess();
        }
    }

    @Override
    public void setWebView(WebView webView) {
        StandInPlugin.record("gameCore.setWebView");
    }

    // --- session

    @Override
    public void refreshConfig(Map<String, Object> params, String handlerId) {
        StandInPlugin.record("gameCore.refreshConfig", handlerId, params.get("appKey"));
        if (params.get("appKey") != null) {
            accessKey = String.valueOf(params.get("appKey"));
        }
    }

    @Override
    public void switchClusterType(Map<String, Object> params, String handlerId) {
        StandInPlugin.record("gameCore.switchClusterType", handlerId, params.get("appKey"));
    }

    @Override
    public void clearUpClusterType(String handlerId) {
        StandInPlugin.record("gameCore.clearUpClusterType", handlerId);
    }

    @Override
    public void prepare(String handlerId, CGGameCorePrepareObj prepareObj) {
        StandInPlugin.record("gameCore.prepare", handlerId, prepareObj.mixGameId, prepareObj.userId);
        region = prepareObj.region == null ? "" : prepareObj.region;
        gameSession = prepareObj.gameSession != null && !prepareObj.gameSession.isEmpty()
                ? prepareObj.gameSession : "session-" + handlerId;
        event(handlerId, "onStateChange", "201010", gameSession);
    }

    @Override
    public void start(Context context, String handlerId, FrameLayout containerLayout) {
        StandInPlugin.record("gameCore.start", handlerId);
        container = containerLayout;
        gameView = new View(context);
        gameView.setTag(GAME_VIEW_TAG);
        containerLayout.addView(gameView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        event(handlerId, "onStateChange", "202010", gameSession);
    }

    @Override
    public void pause() {
        StandInPlugin.record("gameCore.pause");
        event("", "onStateChange", "203010", gameSession);
    }

    @Override
    public void resume() {
        StandInPlugin.record("gameCore.resume");
        event("", "onStateChange", "204010", gameSession);
    }

    @Override
    public void stop(String handlerId) {
        stop(handlerId, false);
    }

    @Override
    public void stop(String handlerId, boolean stopGameSession) {
        StandInPlugin.record("gameCore.stop", handlerId, stopGameSession);
        if (container != null && gameView != null) {
            container.removeView(gameView);
        }
        container = null;
        gameView = null;
        event(handlerId, "onStateChange", "205010", gameSession);
    }

    @Override
    public void stop(String handlerId, String source, String userId, String stopMsg) {
        StandInPlugin.record("gameCore.stopBy", source, userId, stopMsg);
        stop(handlerId, true);
    }

    @Override
    public String getBizDataForServer() {
        JSONObject data = new JSONObject();
        data.put("appKey", accessKey);
        data.put("gameSession", gameSession);
        return data.toJSONString();
    }

    @Override
    public void requestRegionList(String handlerId, String data, boolean forceRequest) {
        StandInPlugin.record("gameCore.requestRegionList", handlerId, data, forceRequest);
        JSONArray regions = new JSONArray();
        JSONObject region = new JSONObject();
        region.put("regionId", getRegionCode().isEmpty() ? "default" : getRegionCode());
        region.put("gameId", data);
        regions.add(region);
        event(handlerId, "onStateChange", "206010", regions.toJSONString());
    }

    @Override
    public void requestGameState(String handlerId, String gameSession, String userId) {
        StandInPlugin.record("gameCore.requestGameState", handlerId, gameSession, userId);
        event(handlerId, "onStateChange", "207010", gameView != null ? "gaming" : "idle");
    }

    // --- game info

    @Override
    public String getRegionCode() {
        return region;
    }

    @Override
    public String getGamePadData(int playerIdx) {
        return "{\"playerIdx\":" + playerIdx + "}";
    }

    @Override
    public String getCurrentControllerList() {
        return "[]";
    }

    @Override
    public String getGameSession() {
        return gameSession;
    }

    @Override
    public String getDisplaySize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    // --- input

    @Override
    public boolean setHidConfig(String hidName, boolean enable) {
        StandInPlugin.record("gameCore.setHidConfig", hidName, enable);
        hidConfig.put(hidName, enable);
        return true;
    }

    @Override
    public boolean getHidConfig(String hidName) {
        Boolean enabled = hidConfig.get(hidName);
        return enabled != null && enabled;
    }

    @Override
    public void defaultTouchEvent(MotionEvent event) {
        StandInPlugin.record("gameCore.touch", event.getAction());
    }

    @Override
    public void customMouseEvent(CGMouseEventObj event) {
        StandInPlugin.record("gameCore.mouse", event.eventTimestamp);
    }

    @Override
    public void customKeyboardEvent(CGKeyboardEventObj event) {
        StandInPlugin.record("gameCore.keyboard", event.eventTimestamp);
    }

    @Override
    public void customGamepadEvent(CGCustomGamepadEventObj event) {
        StandInPlugin.record("gameCore.gamepad", event.source, event.playerIndex, event.xValue, event.yValue);
    }

    @Override
    public void notifyActionResult(CGNotifyActionResultParams params) {
        StandInPlugin.record("gameCore.notifyActionResult");
    }

    // --- activity forwards and in-game interaction

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        StandInPlugin.record("gameCore.onConfigurationChanged");
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
        StandInPlugin.record("gameCore.onMultiWindowModeChanged", isInMultiWindowMode);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration configuration) {
        StandInPlugin.record("gameCore.onPictureInPictureModeChanged", isInPictureInPictureMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        StandInPlugin.record("gameCore.onRequestPermissionsResult", requestCode);
    }

    @Override
    public void serviceSendCommand(String data) {
        StandInPlugin.record("gameCore.serviceSendCommand", data);
    }

    @Override
    public void sendDataToGame(byte[] data) {
        StandInPlugin.record("gameCore.sendDataToGame", new String(data));
    }

    @Override
    public void sendDataToGame(byte[] data, HashMap<String, Object> params) {
        StandInPlugin.record("gameCore.sendDataToGame", new String(data), params);
    }

    @Override
    public void retryConnectServer() {
        StandInPlugin.record("gameCore.retryConnectServer");
    }

    @Override
    public void setAudioMute(Context context, boolean mute) {
        StandInPlugin.record("gameCore.setAudioMute", mute);
    }

    @Override
    public void setGamingConfig(JSONObject gamingConfig, String handlerId) {
        StandInPlugin.record("gameCore.setGamingConfig", handlerId);
    }

    @Override
    public void resetGamePadInfo(int playerId) {
        StandInPlugin.record("gameCore.resetGamePadInfo", playerId);
    }

    @Override
    public void setVideoSize(Context context, int code) {
        StandInPlugin.record("gameCore.setVideoSize", code);
    }

    @Override
    public void setBitrate(Context context, int bitrate, int mode) {
        StandInPlugin.record("gameCore.setBitrate", bitrate, mode);
    }

    @Override
    public void enableRemoteLog(String[] roomIds) {
        StandInPlugin.record("gameCore.enableRemoteLog", roomIds.length);
    }

    @Override
    public void disableRemoteLog() {
        StandInPlugin.record("gameCore.disableRemoteLog");
    }

    @Override
    public void setRemoteBusUserAuthorizate(CGRemoteBusUserNotifyListener listener) {
        StandInPlugin.record("gameCore.setRemoteBusUserAuthorizate");
    }

    @Override
    public void remoteBusDownloadVideo(String userString, boolean isForce, String savePath) {
        StandInPlugin.record("gameCore.remoteBusDownloadVideo", savePath);
    }

    @Override
    public void remoteBusStopDownloadVideo() {
        StandInPlugin.record("gameCore.remoteBusStopDownloadVideo");
    }

    @Override
    public void remoteBusUploadPicture(String picturePath, boolean compress) {
        StandInPlugin.record("gameCore.remoteBusUploadPicture", picturePath);
    }

    @Override
    public void remoteBusStopUploadPicture() {
        StandInPlugin.record("gameCore.remoteBusStopUploadPicture");
    }

    @Override
    public void checkNetworkSpeed(String handlerId, long timeout) {
        StandInPlugin.record("gameCore.checkNetworkSpeed", handlerId, timeout);
    }
}
