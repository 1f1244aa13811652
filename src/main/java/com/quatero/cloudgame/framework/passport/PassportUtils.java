/*
 * Forwards login queries and actions to whatever CGPassportProtocol implementation the service
 * registry supplies. Every method repeats one pattern: it looks the implementation up afresh,
 * checks it with validCGPassportProtocol, then delegates. Nothing is cached, so an implementation
 * registered late is seen on the next call. When the lookup yields null, queries return a neutral
 * value (0, empty string, false or null) and actions do nothing. Callers therefore never need
 * their own null check, but they cannot tell a missing login service from a logged-out user.
 */
package com.quatero.cloudgame.framework.passport;

import android.content.Context;

import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.passport.CGPassportProtocol;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;

/**
 * 暴露登录接口, 提供便利方法
 */
public class PassportUtils {
    /**
     * The implementation is looked up on every call rather than stored, so each wrapper below sees
     * the current registration. Each wrapper holds the result in a local so it looks it up only
     * once.
     */
    public static CGPassportProtocol getCGPassportProtocol() {
        return QuateRoGameService.getService(CGPassportProtocol.class);
    }

    /**
     * The only validity rule is non-null; every wrapper goes through this check, so changing it
     * here changes all of them at once.
     */
    public static boolean validCGPassportProtocol(CGPassportProtocol protocol) {
        return protocol != null;
    }

    /**
     * 获取初始化状态
     * @return 未获取到登录服务时为0
     */
    public static int getInitStatus(){
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getInitStatus();
        }
         // Callers also get 0 when no login service exists, so a 0 here does not show whether the
         // protocol itself reported 0.
         return 0;
    }
    /**
     * 获取用户id
     *
     * @return 登录时返回user id, 没登录为空
     */
    public static String getUserId() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getUserId();
        }
        // An empty string rather than null keeps callers free of null checks; the other string
        // getters in this class use the same default.
        return "";
    }

    /**
     * 登录时返回mixUserId, 没登录为空
     */
    public static String getMixUserId() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getMixUserId();
        }
        return "";
    }

    /**
     * 获取用户token
     *
     * @return 登录时返回token, 没登录为空
     */
    public static String getUserToken() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getUserToken();
        }
        return "";
    }

    /**
     * 获取用户信息
     *
     * @return 登录时返回user info, 没登录为空
     */
    public static String getUserInfo() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getUserInfo();
        }
        return "";
    }

    /**
     * 是否已登录
     *
     * @return 用户已登录，返回true
     */
    public static boolean isLogin() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.isLogin();
        }
        return false;
    }

    /**
     * 是否是vip用户
     *
     * @return 用户是会员或vip, 返回true
     */
    public static boolean isVip() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.isVip();
        }
        return false;
    }

    /**
     * 前往登录
     */
    public static void goLogin() {
        // The debug prints go to standard output before and after the lookup; with no protocol
        // registered, the call returns silently without starting any login.
        System.out.println("---dbg2 goLogin");
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        System.out.println("---dbg2 goLogin cgPassportProtocol=" + passportProtocol);

        if (validCGPassportProtocol(passportProtocol)) {
            passportProtocol.goLogin();
        }
    }

    /**
     * 登陆失败后调用
     */
    public static void afterLoginError() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            passportProtocol.afterLoginError();
        }
    }

    /**
     * 登出
     */
    public static void logout() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            passportProtocol.logout();
        }
    }

    // ================================================ 登录方式相关 =====================================================
    public static IRemoteLogin getRemoteLogin(Context context) {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getRemoteLogin(context);
        }
        // Only this getter returns null when the protocol is missing, so callers must check the
        // result before use.
        return null;
    }

    /**
     * 是否二维码页面的地址
     *
     * @param url 需要判断的地址
     * @return true 是二维码页面的地址，false 否
     */
    public static boolean isQRLoginUrl(String url) {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.isQRLoginUrl(url);
        }
        // Without a login service no URL is treated as a QR login page, so callers fall through to
        // their normal handling.
        return false;
    }

    /**
     * 跳转到二维码登录页面
     */
    public static void goQRLogin(String url) {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            passportProtocol.goQRLogin(url);
        }
    }

    /**
     * The account string is passed through unchanged; when no protocol is registered it is
     * dropped, not queued for later.
     */
    public static void setAccountInfo(String accountInfo) {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            passportProtocol.setAccountInfo(accountInfo);
        }
    }
    /**
     * 获取traceId
     */
    public static String getTraceInfo() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getTraceInfo();
        }
        return "";
    }
    /**
     * 获取sessionId
     */
    public static String getSessionId() {
        CGPassportProtocol passportProtocol = getCGPassportProtocol();
        if (validCGPassportProtocol(passportProtocol)) {
            return passportProtocol.getSessionId();
        }
        return "";
    }
}
