/*
 * Exposes a cloud-game PaaS manager to Dart. On engine attach it creates a method channel, an
 * event channel wired through EventChannelManager, and a CGPaasManager built from the application
 * context. onMethodCall maps each method name to a manager call, converting Dart arguments (maps,
 * JSON text, numeric strings, Base64), and answers through the Result, mostly with a null success.
 * Some branches first run ensureManager; others skip the manager call when no manager exists.
 * gameChainId is static, so every plugin instance in the process shares it.
 */
package com.alibaba.cloudgame.flutterkit.channel.paas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * AcggamePaassdkFlutterPlugin
 */
@SuppressLint("LongLogTag")
public class PaasPlugin implements FlutterPlugin, MethodCallHandler {
    /**
     * Written only by setGameChainId and read only by getChainId; it stays empty until set.
     */
    private static String gameChainId = "";

    private MethodChannel channel;
    private EventChannel eventChannel;

    /**
     * Stored on attach and used again to give the manager the application context.
     */
    FlutterPluginBinding binding;
    /**
     * Created in onAttachedToEngine without init, or created and initialised by ensureManager.
     */
    CGPaasManager manager;

    public PaasPlugin() {
        Log.e("ACGGamePaaSSdkFlutterPlugin", "AcggamePaassdkFlutterPlugin: this=" + this);
    }

    /**
     * Throwable is caught, so null or non-numeric text yields d: ("12", -1) gives 12, (null, -1)
     * gives -1, ("abc", 0) gives 0. Callers that use -1 as the default cannot tell it apart from a
     * real -1.
     */
    private int parseIntOrDefault(String str, int d) {
        try {
            return Integer.parseInt(str);
        } catch (Throwable e) {
            return d;
        }
    }

    /**
     * Acts only while manager is null. It then builds a manager from ContextUtil.getContext() and
     * initialises it with a null key and secret, an empty env and null params. After
     * onAttachedToEngine has run, this does nothing.
     */
    final void ensureManager() {
        if (manager == null) {
            manager = new CGPaasManager(ContextUtil.getContext());
            init(null, null, "", null);
        }
    }

    /**
     * Values arrive from Dart unchecked. Any of them may be null, and they are passed to manager.init as
     * they are.
     */
    private void init(String accessKey, String accessSecret, String env, Map<String, String> externParams) {
        manager.init(accessKey, accessSecret, env, externParams);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;
        LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onAttachedToEngine: ");
        // The null checks mean each channel is created once per plugin instance. A later attach
        // keeps the channels bound to the first messenger.
        if (channel == null) {
            // The channel name must match the one used on the Dart side.
            channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "acggame_paassdk_flutter_plugin");
            channel.setMethodCallHandler(this);
        }

        if (eventChannel == null) {
            eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "acggame_paassdk_flutter_plugin_event");
            // Hands the singleton the application context and installs the stream handler that
            // registers game listeners.
            EventChannelManager.getInstance().setup(flutterPluginBinding.getApplicationContext(), eventChannel);
        }

        if (manager == null) {
            // Left uninitialised here; init happens only through the Dart "init" call or
            // ensureManager, and ensureManager skips it once a manager exists.
            manager = new CGPaasManager(binding.getApplicationContext());
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the method handler is cleared. The event channel, its stream handler and the
        // manager stay in place.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        String method = call.method;
        LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: method:" + call.method + " params:" + call.arguments);
        switch (method) {
            case "debug":
                // The value is unboxed, so a missing "debug" argument throws instead of replying.
                boolean isDebug = (boolean) call.argument("debug");
                manager.setDebugMode(isDebug);
                result.success(null);
                break;
            case "init":
                // externParams arrives as JSON text and is parsed into a Map. This branch uses the
                // manager created on attach and does not call ensureManager.
                init(call.argument("accessKey"),
                        call.argument("accessSecret"),
                        call.argument("env"),
                        JSON.parseObject((String) call.argument("externParams"), Map.class));
                result.success(null);
                break;
            case "refreshConfig":
                // Forwarded only when the arguments are a Map and a manager exists; otherwise the
                // call still replies success.
                if (call.arguments instanceof Map && manager != null) {
                    manager.refreshConfig((Map<String, Object>) call.arguments);
                }
                result.success(null);
                break;
            case "prepare":
                // The arguments' toString() must be JSON object text, because it is parsed into
                // the config given to prepareGame.
                String jsContent = call.arguments.toString();
                JSONObject json = JSON.parseObject(jsContent);
                ensureManager();
                if (manager != null) {
                    manager.prepareGame(json);
                }
                result.success(null);
                break;
            case "stopPrepare":
                ensureManager();
                if (manager != null) {
                    manager.stopPrepare();
                }
                result.success(null);
                break;
            case "startGame":
                // Needs the Activity that CGPaasManager reports as current. Without one the reply
                // is error "1000".
                Activity activity = CGPaasManager.getCurrentActivity();
                Log.e("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: --startGame activity=" + activity);
                if (activity != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // View setup is posted to the main looper because Android views must be
                    // handled on the UI thread. PaasViewSetupTask receives the Result and answers
                    // from there.
                    handler.post(new PaasViewSetupTask(this, activity, result));
                } else {
                    result.error("1000", "the Activity is empty", null);
                }
                break;
            case "pause":
                ensureManager();
                if (manager != null) {
                    manager.pauseGame();
                }
                result.success(null);
                break;
            case "resume":
                ensureManager();
                if (manager != null) {
                    manager.resumeGame();
                }
                result.success(null);
                break;
            case "stop":
                ensureManager();
                if (manager != null) {
                    manager.stopGame();
                }
                result.success(null);
                break;
            case "restartGame":
                jsContent = call.arguments.toString();
                json = JSON.parseObject(jsContent);
                ensureManager();
                if (manager != null) {
                    manager.restartGame(json);
                }
                result.success(null);
                break;
            case "setMuteGameAudio":
                // Null or non-Map arguments are acknowledged without changing the mute state.
                if (call.arguments == null) {
                    result.success(null);
                    return;
                }

                if (!(call.arguments instanceof Map)) {
                    result.success(null);
                    return;
                }

                // "mute" must be present, because the Boolean is unboxed.
                boolean mute = (boolean) ((Map) call.arguments).get("mute");
                if (manager != null) {
                    manager.setAudioMute(CGPaasManager.getCurrentActivity(), mute);
                }
                result.success(null);
                break;
            case "getVersion":
                try {
                    // With a null manager the NullPointerException is caught, and the reply
                    // becomes error "100". Otherwise the reply is text such as {"version": "..."}.
                    String version = manager.getSdkVersion();
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("version", version);
                    result.success(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("100", "获取版本号失败", e);
                }
                break;
            case "requestGameState":
                if (manager != null) {
                    manager.requestGameState();
                }
                result.success(null);
                break;
            case "getGameSession":
                try {
                    // Built like getVersion: the reply is {"gameSession": ...}, or error "100" on
                    // any exception, a null manager included.
                    String gameSession = manager.getGameSession();
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("gameSession", gameSession);
                    result.success(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("100", "获取gameSesson失败", e);
                }

                break;
            case "customGamepadEvent":
                // The arguments' toString() is passed as the gamepad event text.
                String customData = call.arguments.toString();
                if (manager != null) {
                    manager.sendCustomGamepadEvent(customData);
                }
                result.success(null);
                break;
            case "getCurrentControllerList":
                // Replies only when a manager exists.
                if (manager != null) {
                    result.success(manager.getCurrentControllerList());
                }
                break;
            case "sendTextToGame":
                if (manager != null) {
                    manager.sendTextEvent(call.arguments.toString());
                }
                result.success(null);
                break;
            case "setHidConfig":
                // hidConfig text and the enable flag both go to setTextInputEnabled. "enable" must
                // be present, because it is unboxed.
                String jsonText = call.argument("hidConfig");
                boolean isEnable = (boolean) call.argument("enable");
                if (manager != null) {
                    manager.setTextInputEnabled(jsonText, isEnable);
                }
                result.success(null);
                break;
            case "getHidConfig":
                if (manager != null) {
                    String hidConfig = call.argument("hidConfig");
                    // Replies only when a manager exists.
                    result.success(manager.getHidConfig(hidConfig));
                }
                break;
            case "requestRegionList":
                String mixGameId = call.argument("mixGameId");
                if (manager != null) {
                    manager.requestRegionList(mixGameId);
                }
                result.success(null);
                break;
            case "getCurrentRegion":
                if (manager != null) {
                    result.success(manager.getCurrentRegion());
                }
                break;
            case "loadPlugin":
                if (manager != null) {
                    manager.loadPlugin();
                }
                result.success(null);
                break;
            case "setDefaultGamepadIndex":
                String index = call.argument("index");
                // The index arrives as text. "2" is forwarded as 2, while a missing or non-numeric
                // value gives -1 and is skipped; the reply is success either way.
                int index_int = parseIntOrDefault(index, -1);
                if (manager != null && index_int != -1) {
                    manager.setDefaultGamepadIndex(index_int);
                }
                result.success(null);
                break;
            case "customMouseEvent":
                String event = call.argument("event");
                if (manager != null) {
                    manager.sendCustomMouseEvent(event);
                }
                result.success(null);
                break;
            case "defaultTouchEvent":
                // Acknowledged with no action.
                result.success(null);
                break;
            // The method name is matched exactly as spelled here, so the Dart side must send the
            // same string.
            case "destory":
                if (manager != null) {
                    manager.destroy();
                }
                result.success(null);
                break;
            case "getKeyLayoutInfo":
                if (manager != null) {
                    String keyLayoutInfo = manager.getKeyLayoutInfo();
                    // A null layout becomes "", so Dart always gets a String. There is no reply
                    // when no manager exists.
                    if (keyLayoutInfo == null) {
                        keyLayoutInfo = "";
                    }
                    result.success(keyLayoutInfo);
                }
                break;
            case "getDisplaySize":
                if (manager != null) {
                    // Replies with the map only when a manager exists.
                    Map<String, Integer> displaySizeMap = manager.getDisplaySizeMap();
                    LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: method: getDisplaySize, displaySizeMap=" + displaySizeMap);
                    result.success(displaySizeMap);
                }
                break;
            case "stopGaming":
                if (manager != null) {
                    String stopGamingMixGameId = call.argument("mixGameId");
                    String stopGamingUserId = call.argument("userId");
                    String stopGamingUserToken = call.argument("userToken");
                    // The three strings are passed as received, null included.
                    manager.stopGaming(stopGamingMixGameId, stopGamingUserId, stopGamingUserToken);
                }
                result.success(null);
                break;
            case "startSoftKeyInfo":
                if (manager != null) {
                    String time = call.argument("time");

                    // type defaults to "0" only when the argument is absent; a present but
                    // non-numeric value also parses to 0.
                    String typeText = "0";
                    if (call.hasArgument("type")) {
                        typeText = call.argument("type");
                    }
                    int type = parseIntOrDefault(typeText, 0);
                    // A missing or non-numeric time becomes 1000. For example, time "500" with no
                    // type calls setSoftKeyMap(500, 0, keyMap).
                    int timeInt = parseIntOrDefault(time, 1000);
                    String keyMap = call.argument("keyMap");
                    // A null or empty keyMap replies error "-1" and returns before the success
                    // reply below. With no manager the branch replies success without checking.
                    if (TextUtils.isEmpty(keyMap)) {
                        result.error("-1", "the keymap is enable null", null);
                        return;
                    }

                    manager.setSoftKeyMap(timeInt, type, keyMap);
                }
                result.success(null);
                break;
            case "stopFrame":
                if (manager != null) {
                    manager.stopFrame();
                }
                result.success(null);
                break;
            case "getScreenCut":
                if (manager != null) {
                    manager.startSaveScreenImage();
                }
                result.success(null);
                break;
            case "setGameChainId":
                // A missing argument stores null. org.json's put with a null value removes the
                // key, so getChainId then returns "{}".
                gameChainId = call.argument("gameChainId");
                result.success(null);
                break;
            case "clientStop":
                // Calls stopPrepare on the existing manager only. Unlike the "stopPrepare" branch,
                // it does not run ensureManager first.
                if (manager != null) {
                    manager.stopPrepare();
                }
                result.success(null);
                break;
            case "getChainId":
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("chainId", gameChainId);
                    result.success(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("100", "获取chainId失败", e);
                }
                break;
            case "checkNetWorkSpeed":
                int time = 0;
                try {
                    // The argument is cast to String at this call, so a non-string "time" throws
                    // inside the try and leaves time at 0.
                    time = parseIntOrDefault(call.argument("time"), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (manager != null) {
                    manager.checkNetworkSpeed(time);
                }
                result.success(null);
                break;
            case "getNetWorkSpeed":
                if (manager != null) {
                    // The number sent back comes from CGPaasManager.getGameDuration() and is
                    // wrapped as {"netWorkSpeed": n}. There is no reply when no manager exists.
                    long netWorkSpeed = CGPaasManager.getGameDuration();
                    LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: method: getNetWorkSpeed, netWorkSpeed=" + netWorkSpeed);

                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    try {
                        jsonObject.put("netWorkSpeed", netWorkSpeed);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    result.success(jsonObject.toString());
                }

                break;
            case "setResolution":
                try {
                    if (call.hasArgument("resolution")) {
                        String resolution = call.argument("resolution");
                        // The resolution arrives as text. A missing or non-numeric value gives -1
                        // and skips the call, but the reply is still success.
                        int resolution_int = parseIntOrDefault(resolution, -1);
                        if (manager != null && resolution_int != -1) {
                            CGPaasManager.isRegionAvailable(resolution_int);
                        }
                    }
                    result.success(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("100", "获取resolution失败", e);
                }
                break;
            case "sendAvatarDataToGame":
                if (manager != null) {
                    String sendAvatarDataToGame = call.argument("data");
                    // Sends the string's bytes in the default charset, UTF-8 on Android, with no
                    // Base64 decoding. A missing "data" throws before any reply.
                    manager.sendAvatarDataToGame(sendAvatarDataToGame.getBytes());
                }
                result.success(null);
                break;
            case "sendAvatarDataToPlayer":
                if (manager != null) {
                    String sendAvatarDataToPlayer = call.argument("data");
                    // Encoded like sendAvatarDataToGame: the string's default-charset bytes are
                    // passed as they are.
                    manager.sendAvatarDataToPlayer(sendAvatarDataToPlayer.getBytes());
                }
                result.success(null);
                break;
            case "sendDataToGameWithType":
                if (manager != null) {
                    String data = call.argument("data");
                    String type = call.argument("type");
                    // A missing or non-numeric type replies error "100" and sends nothing. No
                    // reply is sent when no manager exists.
                    int i_type = parseIntOrDefault(type, -1);
                    if (i_type != -1) {
                        manager.sendDataToGameWithType(i_type, data.getBytes());
                        result.success(null);
                    } else {
                        result.error("100", "获取type失败", null);
                    }

                }
                break;
            case "changePlayerIndex":
                // Changes the index only when the argument is present and parses to a value other
                // than -1; the reply is success regardless.
                if (manager != null && call.hasArgument("playerIndex")) {
                    String playerIndex = call.argument("playerIndex");
                    int playerIndexInt = parseIntOrDefault(playerIndex, -1);
                    if (playerIndexInt != -1) {
                        manager.changePlayerIndex(playerIndexInt);
                    }
                }
                result.success(null);
                break;
            case "sendDataToGame":
                String strData = call.argument("data");
                if (manager != null) {
                    // Unlike the avatar calls, this data is Base64 text decoded to raw bytes with
                    // the DEFAULT flag. Malformed Base64 makes decode throw.
                    manager.sendDataToGame(Base64.decode(strData, Base64.DEFAULT));
                }
                result.success(null);
                break;
            case "getVideoDisplaySize":
                if (manager != null) {
                    Map<String, Integer> screenSizeMap = manager.getScreenSizeMap();
                    LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: method: getVideoDisplaySize, displaySizeMap=" + screenSizeMap);
                    result.success(screenSizeMap);
                } else {
                    result.error("-100", "mCGPaasManager is null", null);
                }
                break;
            case "getPredistributionJoinCodes":
                if (manager != null) {
                    // A null list becomes empty, so Dart gets JSON array text such as "[]".
                    List list = CGPaasManager.getPlayerList();
                    LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: method: getPredistributionJoinCodes, list=" + list);
                    if (list == null) {
                        list = new ArrayList<>();
                    }

                    JSONArray jsonArray = new JSONArray(list);
                    result.success(jsonArray.toString());
                } else {
                    result.error("-100", "mCGPaasManager is null", null);
                }
                break;
            case "getUsingJoinCode":
                if (manager != null) {
                    // The reply is the value of CGPaasManager.getGameMode(), with null turned into
                    // "".
                    String gameMode = CGPaasManager.getGameMode();
                    LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: method: getUsingJoinCode, joinCode=" + gameMode);
                    if (gameMode == null) {
                        gameMode = "";
                    }

                    result.success(gameMode);
                } else {
                    result.error("-100", "mCGPaasManager is null", null);
                }
                break;
            case "getSchedType":
                if (manager != null) {
                    // The reply is the value of CGPaasManager.getGameId(), with null turned into
                    // "".
                    String gameId = CGPaasManager.getGameId();
                    LogUtil.loge("ACGGamePaaSSdkFlutterPlugin", "onMethodCall: method: getSchedType, schedType=" + gameId);
                    if (gameId == null) {
                        gameId = "";
                    }

                    result.success(gameId);
                } else {
                    result.error("-100", "mCGPaasManager is null", null);
                }
                break;
            default:
                // Any method name not listed above is reported as not implemented.
                result.notImplemented();
        }
    }
}
