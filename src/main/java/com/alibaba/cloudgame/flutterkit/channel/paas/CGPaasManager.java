/*
 * Wraps the cloud game PaaS SDK for the Flutter channel. Most public methods log and then delegate
 * to a manager taken from ACGGamePaaSService (core, controller, interact, region or util), while
 * several only log or return fixed values. init stores the credentials and configures the
 * environment and SDK once per credential pair. prepareGame hands parsed parameters to the core,
 * startGameInView attaches the game to a view and broadcasts actionStart 1, and stopGame
 * broadcasts actionStart 2. As a BroadcastReceiver it listens for local game-event broadcasts only
 * after setDebugMode(true), logging them and showing toasts, and destroy unregisters it.
 */
package com.alibaba.cloudgame.flutterkit.channel.paas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.flutterkit.prefs.PrefsHelper;
import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.flutterboost.FlutterBoost;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CGPaasManager extends BroadcastReceiver {
    private String tag = "CGFlutter:Native:CGPaasManager";
    /**
     * app_id
     */
    private String appId;
    /**
     * app_secret
     */
    private String appSecret;
    /**
     * 是否已初始化
     */
    boolean initialized = false;
    /**
     * Gates receiver registration and is changed only through setDebugMode.
     */
    boolean debugMode = false;
    /**
     * Keeps registration and unregistration paired, so LocalBroadcastManager never receives this
     * receiver twice and is never asked to remove it when it was never added.
     */
    boolean receiverRegistered = false;

    boolean stopped = false;
    /**
     * Its application context is used for prefs and SDK init; the context itself is used for
     * LocalBroadcastManager.
     */
    Context context;

    public CGPaasManager(Context context) {
        this.context = context;
        Log.e(tag, "CGPaasManager: this=" + this);
    }

    /**
     * Prefixes the message for code 402010 or for codes starting with 505 or 506, such as 506.
     * eventCode must not be null unless it equals 402010, because startsWith dereferences it.
     */
    private void logEvent(int eventType, String eventCode, String eventMessage) {
        String toShowMsg = "eventType =  " + eventType + ",\neventCode =  " + eventCode + ",\neventMessage = " + eventMessage;
        if (TextUtils.equals("402010", eventCode)) {
            toShowMsg = "试玩数据 " + "\n" + toShowMsg;
        } else if (eventCode.startsWith("505") || eventCode.startsWith("506")) {
            toShowMsg = "试玩结束啦 " + "\n" + toShowMsg;
        }
        LogUtil.logi(tag, toShowMsg);
    }

    public void pauseGame() {
        LogUtil.logd(tag, "pause() ");
        ACGGamePaaSService.getCoreManager().pause();
    }

    public void resumeGame() {
        LogUtil.logd(tag, "resume() ");
        ACGGamePaaSService.getCoreManager().resume();
    }

    /**
     * The start/stop broadcast is a system broadcast with a different action from the one the
     * local receiver listens for, so this manager never receives its own start or stop events.
     */
    public void stopGame() {
        LogUtil.logd(tag, "stopGame() ");
        ACGGamePaaSService.getCoreManager().stop();
        stopFrame();
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent("ACTION_ACG_FLUTTER_SDK_GAMEEVENT");
            intent.putExtra("actionStart", 2);
            activity.sendBroadcast(intent);
        }
    }

    public void stopFrame() {
        LogUtil.logd(tag, "stopFrame() ");
    }

    /**
     * Starts the core only when owner is non-null but always broadcasts actionStart 1. activity
     * must be non-null, since sendBroadcast is called on it unconditionally.
     */
    private void startGame(Activity activity, FrameLayout owner, Surface surface, SurfaceTexture surfaceTexture) {
        LogUtil.logd(tag, "startGame() ");

        if (owner != null) {
            LogUtil.logd(tag, "startGame() 1111111");
            ACGGamePaaSService.getCoreManager().start(activity, owner);
        }


        Intent intent = new Intent("ACTION_ACG_FLUTTER_SDK_GAMEEVENT");
        intent.putExtra("actionStart", 1);
        activity.sendBroadcast(intent);
    }


    /**
     * Prefers FlutterBoost's current activity and falls back to AppLifecycleFacade.getTopActivity() only when that is null.
     * The result can still be null.
     */
    public static Activity getCurrentActivity() {
        Activity topActivity = com.idlefish.flutterboost.FlutterBoost.instance().currentActivity();
        if (null == topActivity) {
            topActivity = com.taobao.application.common.AppLifecycleFacade.getTopActivity();
        }
        return topActivity;
    }

    /**
     * Runs once per pair of credentials. A later call with the same credentials is ignored, one
     * with other credentials inits the SDK again, which switches it to them.
     */
    public void init(String appId, String appSecret, String env, Map<String, String> extendParams) {
        LogUtil.loge(tag, "init: this=" + this + " isDebug=" + this.debugMode + ", env:" + env);

        // TextUtils.equals treats two nulls as equal, so a repeat call with the same null
        // credentials also returns here.
        if (this.initialized && TextUtils.equals(this.appId, appId) && TextUtils.equals(this.appSecret, appSecret)) {
            return;
        }
        // The flag and credentials are stored before configureEnvironment. So even when that
        // method stops early on empty credentials, a repeat call with the same values is skipped.
        this.initialized = true;
        this.appId = appId;
        this.appSecret = appSecret;
        configureEnvironment(appId, appSecret, env, extendParams);

    }

    /**
     * Stores env_android as 1 for "pre" and 0 for any other non-empty env; an empty env leaves the
     * stored value unchanged. With empty appId or appSecret it returns after writing the env,
     * without initialising the SDK.
     */
    private void configureEnvironment(String appId, String appSecret, String env, Map<String, String> extendParams) {
        if (!TextUtils.isEmpty(env)) {
            if (env.equals("pre")) {
                PrefsHelper.putInt(this.context.getApplicationContext(), "env_android", 1);
            } else {
                PrefsHelper.putInt(this.context.getApplicationContext(), "env_android", 0);
            }
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            return;
        }
        // A null map is replaced so the cluster entry can be added; a non-null caller map is
        // modified in place, and any value it holds under the cluster key is replaced.
        if (extendParams == null) {
            extendParams = new HashMap<>();
        }

        // 添加默认集群信息
        extendParams.put(CGServiceClusterType.getServiceCulsterKey(), CGServiceClusterType.CLUSTER_YUANJING.getDesc());

        // 初始化SDK
        ACGGamePaaSService.getCoreManager().init(context.getApplicationContext(), appId, appSecret, extendParams);

    }

    public void refreshConfig(Map<String, Object> config) {
        ACGGamePaaSService.getCoreManager().refreshConfig(config);
    }

    /**
     * Passing true registers the receiver once. Passing false later only clears the flag and
     * leaves an existing registration in place; only destroy unregisters.
     */
    public void setDebugMode(boolean isDebug) {
        this.debugMode = isDebug;
        registerGameEventReceiver();
        LogUtil.loge(tag, "init: debug" + this + " isDebug=" + this.debugMode);
    }

    /**
     * A call made while debug mode is off returns without setting the flag, so a later
     * setDebugMode(true) can still register.
     */
    private void registerGameEventReceiver() {
        if (this.receiverRegistered) {
            return;
        }
        if (!this.debugMode) {
            return;
        }
        this.receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ACG_GAMEEVENT");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    private void unregisterGameEventReceiver() {
        // Unregisters only if the receiver is registered. Clearing the flag lets a later
        // setDebugMode(true) register again.
        if (!this.receiverRegistered) {
            return;
        }
        this.receiverRegistered = false;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }


    /**
     * Passes source, user id and message to the core's stop overload; unlike stopGame, it sends no
     * broadcast.
     */
    public void stopGaming(String source, String userId, String stopMsg) {
        ACGGamePaaSService.getCoreManager().stop(source, userId, stopMsg);
    }

    public void onGameEvent(long timestamp, int eventType, String eventMessage) {
    }

    public void checkNetworkSpeed(long timeout) {
        ACGGamePaaSService.getUtilManager().checkNetworkSpeed(timeout);
    }

    public static boolean isRegionAvailable(int region) {
        return false;
    }

    public String getCurrentControllerList() {
        return ACGGamePaaSService.getControllerManager().getCurrentControllerList();
    }

    public String getSdkVersion() {
        return ACGGamePaaSService.getUtilManager().getVersion();
    }

    public void startSaveScreenImage() {
        LogUtil.logd(tag, "startSaveScreenImage");
    }


    public void cancelPrepare() {
        LogUtil.logd(tag, "stopPrepare");
    }

    /**
     * A null prepare object makes the SDK stop the game core, once init has finished.
     */
    public void stopPrepare() {
        LogUtil.logd(tag, "stopPrepare");
        ACGGamePaaSService.getCoreManager().prepare(null);
    }

    public String getCurrentRegion() {
        LogUtil.logd(tag, "getCurrentRegion");
        return ACGGamePaaSService.getRegionManager().getCurrentRegion();
    }

    public static long getGameDuration() {
        return -1L;
    }

    public static List<String> getPlayerList() {
        return null;
    }

    public static String getGameId() {
        return null;
    }

    public static String getGameMode() {
        return null;
    }

    /**
     * Round-trips the JSON through its string form so fastjson can map the fields onto
     * CGGamePrepareObj. A null params returns here instead of reaching prepare(null), which
     * stopPrepare uses to stop the core.
     */
    public void prepareGame(JSONObject params) {
        if (params == null) {
            return;
        }
        CGGamePrepareObj prepareObj = JSON.parseObject(params.toJSONString(), CGGamePrepareObj.class);
        ACGGamePaaSService.getCoreManager().prepare(prepareObj);
    }

    /**
     * Parses a display size of the form WIDTHxHEIGHT: "1280x720" gives width 1280 and height 720.
     * For "1280x", split drops the trailing empty part and yields one element, so both stay 0. In
     * "x720" the empty width throws, leaving both 0. If only the height fails to parse, width
     * keeps its value. The map always holds both keys.
     */
    public Map<String, Integer> getScreenSizeMap() {
        String screenSize = ACGGamePaaSService.getInteractManager().getDisplaySize();
        int screenWidth = 0;
        int screenHeight = 0;
        if (!TextUtils.isEmpty(screenSize)) {
            String[] splitWidthAndHeight = screenSize.split("x");
            if (splitWidthAndHeight != null && splitWidthAndHeight.length == 2) {
                try {
                    screenWidth = Integer.parseInt(splitWidthAndHeight[0]);
                    screenHeight = Integer.parseInt(splitWidthAndHeight[1]);
                } catch (NumberFormatException e) {
                    // ignore;
                }
            }
        }
        Map<String, Integer> result = new HashMap<>();
        result.put("width", screenWidth);
        result.put("height", screenHeight);
        return result;
    }


    /**
     * Only a null id is skipped; an empty string still goes to the region manager.
     */
    public void requestRegionList(String gameId) {
        LogUtil.logd(tag, "requestRegionList   mixGameId=" + gameId);
        if (gameId != null) {
            ACGGamePaaSService.getRegionManager().requestRegionList(gameId);
        }

    }

    public void loadPlugin() {
        LogUtil.logd(tag, "loadPlugin");
        ACGGamePaaSService.getCoreManager().loadPlugin();
    }


    public void changePlayerIndex(int playerIndex) {
        LogUtil.loge(tag, "changePlayerIndex playerIndex=" + playerIndex);
    }

    /**
     * eventObj is JSON that fastjson parses into CGCustomGamepadEventObj. Unlike
     * GamePadEventAdapter, this goes through the controller manager and keeps source as parsed.
     */
    public void sendCustomGamepadEvent(String eventObj) {
        LogUtil.logd(tag, "customGamepadEvent  mes=" + eventObj);
        ACGGamePaaSService.getControllerManager().customGamepadEvent(JSON.parseObject(eventObj, CGCustomGamepadEventObj.class));
    }

    /**
     * A null or empty s skips the controller call, so only the log line runs.
     */
    public void setTextInputEnabled(String s, boolean enable) {
        LogUtil.logd(tag, "sendTextToGame  enable=" + enable + " eventObj=" + s);
        if (!TextUtils.isEmpty(s)) {
            ACGGamePaaSService.getControllerManager().setHidConfig(s, enable);
        }
    }


    public void sendTextEvent(String eventObj) {
        LogUtil.logd(tag, "sendTextToGame  eventObj=" + eventObj);
        ACGGamePaaSService.getInteractManager().sendTextToGame(eventObj);
    }

    public boolean getHidConfig(String hidName) {
        LogUtil.logd(tag, "getHidConfig   hidName=" + hidName);
        return ACGGamePaaSService.getControllerManager().getHidConfig(hidName);
    }

    public void setSoftKeyMap(int time, int type, String keyMap) {
        LogUtil.logd(tag, "setSoftKeyMap time=" + time + " type=" + type + " keyMap=" + keyMap);
    }

    public void setDefaultGamepadIndex(int dfltPlayerIdx) {
        LogUtil.logd(tag, "setDefaultGamepadIndex index=" + dfltPlayerIdx);
        ACGGamePaaSService.getControllerManager().setDefaultGamepadIndex(dfltPlayerIdx);
    }

    /**
     * eventObj is JSON that fastjson parses into CGMouseEventObj before it goes to the controller
     * manager.
     */
    public void sendCustomMouseEvent(String eventObj) {
        LogUtil.logd(tag, "customMouseEvent event=" + eventObj);
        ACGGamePaaSService.getControllerManager().customMouseEvent(JSON.parseObject(eventObj, CGMouseEventObj.class));
    }

    public void sendAvatarDataToGame(byte[] avatarData) {
        LogUtil.loge(tag, "sendAvatarDataToGame data=" + avatarData);
    }


    /**
     * The log prints the array reference, not its bytes.
     */
    public void sendDataToGame(byte[] gameConfigData) {
        LogUtil.loge(tag, "sendDataToGame data=" + gameConfigData);
        ACGGamePaaSService.getInteractManager().sendDataToGame(gameConfigData);

    }

    /**
     * Only ACTION_ACG_GAMEEVENT is handled. The intent must carry extras, since the bundle is read
     * without a null check. Toasts use the context parameter, not the field.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals("ACTION_ACG_GAMEEVENT")) {

            Bundle b = intent.getExtras();

            int type = b.getInt("EVENT_TYPE");
            String code = b.getString("EVENT_CODE");
            // Code 403010 is dropped before logging or any toast.
            if ("403010".equals(code)) {
                return;
            }
            String message = b.getString("EVENT_MESSAGE");
            logEvent(type, code, message);

            Toast toast = null;
            // Types 200, 210, 240, 250 and 260 show a long game-error-exit toast with the code and
            // message. Types 220, 230 and 270 show the message briefly. Type 20 swaps the message
            // for a fixed ready-to-play text. Types 30, 50, 60 and 70 show the message. Any other
            // type is only logged.
            if (200 == type
                    || 210 == type
                    || 240 == type
                    || 250 == type
                    || 260 == type
            ) {
                toast = Toast.makeText(context, "游戏出错退出" + code + ":" + message, Toast.LENGTH_LONG);
            } else if (220 == type
                    || 230 == type
                    || 270 == type
            ) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            } else if (20 == type) {
                message = "游戏调度完毕，可以开始游戏";
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            } else if (30 == type
                    || 50 == type
                    || 60 == type
                    || 70 == type
            ) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.show();
            }
        }

    }

    public void requestGameState() {
        LogUtil.loge(tag, "requestGameState");
        // The user id sent is getUserId(), which returns an empty string.
        ACGGamePaaSService.getInteractManager().requestGameState(getGameSession(), getUserId());
    }

    public void destroy() {
        LogUtil.loge(tag, "destory");
        // Has no effect if the receiver was never registered.
        unregisterGameEventReceiver();
    }

    public void sendDataToGameWithType(int type, byte[] data) {
        LogUtil.loge(tag, "sendDataToGameWithType type=" + type + " data=" + data);

    }

    public void sendAvatarDataToPlayer(byte[] avatarData) {
        LogUtil.loge(tag, "sendAvatarDataToPlayer data=" + avatarData);
    }

    public void setAudioMute(Activity activity, boolean mute) {
        LogUtil.logd(tag, "setAudioMute:" + mute + " activity=" + activity);
        // A null activity skips the SDK call after logging.
        if (activity == null) {
            return;
        }
        ACGGamePaaSService.getInteractManager().setAudioMute(activity, mute);
    }

    public String getUserId() {

        return "";
    }

    /**
     * Parses the same interact-manager display size as getScreenSizeMap, with identical fallbacks
     * to 0.
     */
    public Map<String, Integer> getDisplaySizeMap() {
        String displaySize = ACGGamePaaSService.getInteractManager().getDisplaySize();
        int width = 0;
        int height = 0;
        if (!TextUtils.isEmpty(displaySize)) {
            String[] splitWidthAndHeight = displaySize.split("x");
            if (splitWidthAndHeight != null && splitWidthAndHeight.length == 2) {
                try {
                    width = Integer.parseInt(splitWidthAndHeight[0]);
                    height = Integer.parseInt(splitWidthAndHeight[1]);
                } catch (NumberFormatException e) {
                    // ignore;
                }
            }
        }
        Map<String, Integer> result = new HashMap<>();
        result.put("width", width);
        result.put("height", height);
        return result;
    }

    public void startGameInView(Activity activity, FrameLayout owner) {
        // Passes null for the surface and texture. A null owner still sends the start broadcast
        // without starting the core.
        startGame(activity, owner, null, null);
    }

    public String getGameSession() {
        return ACGGamePaaSService.getInteractManager().getGameSession();
    }

    public String getKeyLayoutInfo() {
        return ACGGamePaaSService.getControllerManager().getKeyLayoutInfo();
    }

    public void restartGame(JSONObject params) {
        LogUtil.logd(tag, "restartGame() " + params);
    }
}
