/*
 * Login service interface. It reports login state and user identifiers, starts normal or QR-code
 * login, logs out, and reports passport init progress as one of the PASSPORT_INIT_* int codes. The
 * ACTION_* strings name login-related notifications, and CGPassportCallback delivers one such
 * action string per call. getRemoteLogin supplies an IRemoteLogin for a given context.
 */
package com.quatero.cloudgame.service.passport;

import android.content.Context;

import com.taobao.tao.remotebusiness.login.IRemoteLogin;

/**
 * 随包发布
 */
public interface CGPassportProtocol {

    /**
     * Init status codes 0 through 5, matching the int that getInitStatus is documented to return;
     * the constant holding 4 is named PASSPORT_INIT_LOGIN_FAIL.
     */
    int PASSPORT_INIT_STATUS_NOT_START = 0;
    int PASSPORT_INIT_STATUS_IN_PROGRESS = 1;
    int PASSPORT_INIT_STATUS_NEED_LOGIN = 2;
    int PASSPORT_INIT_STATUS_IS_LOGIN = 3;
    int PASSPORT_INIT_LOGIN_FAIL = 4;
    int PASSPORT_INIT_STATUS_PASSPORT_LOGIN = 5;

    // 通知登录成功的action
    String ACTION_USER_LOGIN = "ACGUserLoginSuccessNotification";

    /**
     * Action name for a frozen account, in the same ACG-prefixed form as the login and logout
     * actions.
     */
    String ACTION_USER_FREEZE_ACCOUNT = "ACGUserFreezeAccount";

    // 更新login信息
    String ACTION_USER_UPDATE_INFO_FOR_FLUTTER = "ACGUserLoginUpdateNotification";

    // 通知登出成功
    String ACTION_USER_LOGOUT = "ACGUserLogoutNotification";

    // 通知登录专用
    String ACTION_PASSPORT_LOGIN_SUCCESS = "ACGUserPassportLoginSuccess";

    /**
     * 通知user需要登陆的
     */
    String ACTION_USER_NEED_LOGIN = "ACGUserNeedLogin";

    /**
     * 通知需要重新登录
     */
    String ACTION_EXPIRE_LOGOUT = "passport_expire_logout";

    /**
     * 登录失败
     */
    String ACTION_USER_LOGIN_FAIL = "ACGUserLoginFail";

    /**
     * 通知user密码或者昵称修改成功
     */
    String ACTION_CHANGE_PASSWORD_SUCCESS = "passport_change_password_sucess";

    /**
     * Action name for a successful change of mobile number, next to the password change action
     * above.
     */
    String ACTION_CHANGE_MOBILE_SUCCESS = "passport_change_mobile_sucess";

    /**
     * Bind and unbind results for mobile and social accounts; compare against these constants,
     * because the string values do not always follow the constant names.
     */
    String ACTION_BIND_MOBILE_SUCCESS = "passport_bind_mobile_sucess";
    String ACTION_BIND_SNS_SUCCESS = "passport_bind_sns_sucess";
    String ACTION_UNBIND_SNS_SUCCESS = "passport_unbind_unbind_sucess";
    String ACTION_UNBIND_SNS_FAIL = "passport_unbind_sns_fail";

    /**
     * Action for the start of a login flow; ACTION_LOGIN_CANCEL below covers a cancelled one.
     */
    String ACTION_LOGIN_START = "passport_login_start";

    /**
     * Failure counterpart of ACTION_BIND_SNS_SUCCESS.
     */
    String ACTION_BIND_SNS_FAILD = "passport_bind_sns_fail";

    String ACTION_LOGIN_CANCEL = "passport_login_cancel";

    /**
     * 返回登陆状态
     *
     * @return true or false
     */
    boolean isLogin();

    /**
     * 返回userId
     *
     * @return
     */
    String getUserId();

    /**
     * 获取混淆后的userId
     *
     * @return
     */
    String getMixUserId();

    /**
     * 返回userToken
     *
     * @return
     */
    String getUserToken();

    /**
     * 获取登录Sessionid
     *
     * @return
     */
    String getSessionId();

    /**
     * 返回userInfo
     *
     * @return
     */
    String getUserInfo();

    /**
     * 设置账号信息
     *
     * @param account
     */
    void setAccountInfo(String account);


    /**
     * 去登陆页面
     */
    void goLogin();

    /**
     * 去登陆二维码
     *
     * @param url
     */
    void goQRLogin(String url);

    /**
     * 判断是否是二维码登录链接
     * @param qr
     * @return
     */
    boolean isQRLoginUrl(String qr);

    /**
     * 初始化passport信息
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 获取当前passport的初始化状态
     *
     * @return
     */
    int getInitStatus();

    /**
     * 退出当前帐号登录
     */
    void logout();

    /**
     * 二维码登录失败后重新登录
     */
    void afterLoginError();

    /**
     * 返回是否是vip用户
     *
     * @return
     */
    boolean isVip();

    String getTraceInfo();

    /**
     * Implementers get a single action string per call and compare it with the constants declared
     * in this interface.
     */
    interface CGPassportCallback {

        /**
         * passport相关的登录行为, 这个回调信息都是互斥的
         * {@link #ACTION_USER_LOGIN} 登陆成功的回调
         * {@link #ACTION_USER_LOGOUT} 退出登陆的回调
         */
        void onLogActionCallBack(String action);
    }

    /**
     * Supplies an IRemoteLogin, the imported remote-business login type, for the given context.
     */
    IRemoteLogin getRemoteLogin(Context context);
}
