/*
 * Connects Flutter to the app's passport login. The login method starts the login flow and parks
 * its Flutter result in pendingResult. The constructor registers this object for three local
 * broadcasts, and onReceive answers the parked result with {result: true} on login success or
 * {result: false} on the other two, then clears it. fetchUserInfo reads the current login state
 * into a flat map with acg_-prefixed keys, loginOut logs out at once, and afterLogin passes
 * Flutter's account outcome to PassportUtils.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.framework.passport.PassportUtils;
import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.ContextUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录态、登录注册回调
 */
public class ACGFlutterUserChannel extends BroadcastReceiver implements MethodChannel.MethodCallHandler {
    /**
     * Result of the latest login call, waiting for a login broadcast. A second login before any
     * broadcast replaces it, and only the newest result gets the reply.
     */
    private MethodChannel.Result pendingResult;

    /**
     * Registers as soon as the object is built, before any login call, through the shared
     * application context.
     */
    public ACGFlutterUserChannel() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACGUserLoginSuccessNotification");
        filter.addAction("ACGUserLoginFail");
        filter.addAction("passport_login_cancel");
        LocalBroadcastManager.getInstance(ContextUtil.getContext()).registerReceiver(this, filter);
    }

    /**
     * Returns an empty map when not logged in or when the user info string is null. If parsing
     * throws, the map keeps whatever keys were added before the exception. Otherwise it holds the
     * parsed fields, the session id and acg_islogin; missing string fields become null values, and
     * missing gender, status or certification become 0 or false through fastjson's value getters.
     */
    private Map<String, Object> getLoginInfo() {
        Map<String, Object> loginInfoMap = new HashMap<>();
        try {
            boolean isLogin = PassportUtils.isLogin();
            if (isLogin) {
                String userInfos = PassportUtils.getUserInfo();
                if (userInfos != null) {
                    Log.d("ACGFlutterUserChannel", "userInfo length=" + userInfos.length());
                    JSONObject user = JSON.parseObject(userInfos);
                    String userId = user.getString("userId");
                    loginInfoMap.put("acg_userId", userId);
                    String mixUserId = user.getString("mixUserId");
                    loginInfoMap.put("acg_mixUserId", mixUserId);
                    String avatarImageUrl = user.getString("avatarImageUrl");
                    loginInfoMap.put("acg_avatarImageUrl", avatarImageUrl);
                    String name = user.getString("name");
                    loginInfoMap.put("acg_name", name);
                    String mobile = user.getString("mobile");
                    loginInfoMap.put("acg_mobile", mobile);
                    int gender = user.getIntValue("gender");
                    loginInfoMap.put("acg_gender", gender);
                    boolean certification = user.getBooleanValue("certification");
                    loginInfoMap.put("acg_certification", certification);
                    int status = user.getIntValue("status");
                    loginInfoMap.put("acg_status", status);
                    String profile = user.getString("profile");
                    loginInfoMap.put("acg_profile", profile);
                    String userLevelInfo = user.getString("userLevelInfo");
                    loginInfoMap.put("acg_userLevelInfo", userLevelInfo);
                    String litePlayAvatar = user.getString("litePlayAvatar");
                    loginInfoMap.put("acg_litePlayAvatar", litePlayAvatar);
                    String litePlayAvatarInfo = user.getString("litePlayAvatarInfo");
                    loginInfoMap.put("acg_litePlayAvatarInfo", litePlayAvatarInfo);
                    String  token = PassportUtils.getSessionId();
                    loginInfoMap.put("acg_sessionToken", token);
                    // acg_islogin is only ever set to true; when the user is logged out the key is
                    // absent rather than false.
                    loginInfoMap.put("acg_islogin", true);
                }
                Log.d("ACGFlutterUserChannel", "getUserLoginInfo keys=" + loginInfoMap.keySet());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginInfoMap;
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "login":
                TLogUtil.iLog("Passport","ACGFlutterUserChannel", "do login");
                // No reply is sent here; onReceive completes this result when a login broadcast
                // arrives.
                pendingResult = result;
                PassportUtils.goLogin();
                break;
            case "loginOut":
                TLogUtil.iLog("Passport","ACGFlutterUserChannel", "do logout");
                PassportUtils.logout();
                // Replies true right after calling logout, without waiting for any confirmation.
                result.success(true);
                break;
            case "afterLogin":
                handleAccountResult(call, result);
                break;
            case "fetchUserInfo":
                result.success(getLoginInfo());
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Error codes: -200 when arguments are not a map, -201 when "result" is neither success nor
     * error or an error has no known action, -203 when "model" is empty. The model string is handed to
     * PassportUtils.setAccountInfo as is.
     */
    private void handleAccountResult(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        final Object arguments = call.arguments;
        if (arguments instanceof Map) {
            Map<String, Object> args = (Map<String, Object>) arguments;
            final String resultType = (String) args.get("result");
            if ("success".equals(resultType)) {
                String userInfo = (String) args.get("model");
                if (!TextUtils.isEmpty(userInfo)) {
                    PassportUtils.setAccountInfo(userInfo);
                    result.success("success");
                } else {
                    result.error("-203", "user info isEmpty", null);
                }
            } else if ("error".equals(resultType)) {
                String action = (String) args.get("action");
                if ("retry".equals(action)) {
                    result.success("success");
                } else if ("logout".equals(action)) {
                    PassportUtils.afterLoginError();
                    result.success("success");
                } else {
                    result.error("-201", "error arguments", null);
                }
            } else {
                result.error("-201", "error arguments", null);
            }
        } else {
            result.error("-200", "need arguments", null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Any other registered action, meaning the fail and cancel broadcasts, is answered as
            // a failed login.
            if (TextUtils.equals(intent.getAction(), "ACGUserLoginSuccessNotification")) {
                if (pendingResult != null) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("result", true);
                    pendingResult.success(info);
                }
            } else {
                if (pendingResult != null) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("result", false);
                    pendingResult.success(info);
                }
            }
            // Cleared after every broadcast, so each login gets one reply and a broadcast with
            // nothing pending does nothing.
            pendingResult = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
