/*
 * Stand-in for the sign-in (passport) service, which is not rebuilt here. It never signs anyone
 * in by itself: it starts signed out (NEED_LOGIN). An account handed to setAccountInfo (the JSON
 * that the sign-in page returns) signs that user in and announces ACTION_USER_LOGIN; logout and a
 * failed sign-in announce theirs. Announcements go out as local broadcasts.
 */
package passport;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.service.passport.CGPassportProtocol;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;

public class PassportService implements CGPassportProtocol {

    private Context context;
    private int status = PASSPORT_INIT_STATUS_NOT_START;
    private JSONObject account;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
        status = PASSPORT_INIT_STATUS_NEED_LOGIN;
    }

    private String field(String key) {
        return account == null || account.getString(key) == null ? "" : account.getString(key);
    }

    private void announce(String action) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    @Override
    public boolean isLogin() {
        return account != null;
    }

    @Override
    public String getUserId() {
        return field("userId");
    }

    @Override
    public String getMixUserId() {
        return field("mixUserId");
    }

    @Override
    public String getUserToken() {
        return field("token");
    }

    @Override
    public String getSessionId() {
        return field("sessionToken");
    }

    @Override
    public String getUserInfo() {
        return account == null ? null : account.toJSONString();
    }

    @Override
    public void setAccountInfo(String accountJson) {
        JSONObject parsed = JSON.parseObject(accountJson);
        if (parsed == null) {
            afterLoginError();
            return;
        }
        account = parsed;
        status = PASSPORT_INIT_STATUS_IS_LOGIN;
        announce(ACTION_USER_LOGIN);
    }

    @Override
    public void goLogin() {
        announce(ACTION_LOGIN_START);
    }

    @Override
    public void goQRLogin(String url) {
        announce(ACTION_LOGIN_START);
    }

    @Override
    public boolean isQRLoginUrl(String qr) {
        return false;
    }

    @Override
    public int getInitStatus() {
        return status;
    }

    @Override
    public void logout() {
        account = null;
        status = PASSPORT_INIT_STATUS_NEED_LOGIN;
        announce(ACTION_USER_LOGOUT);
    }

    @Override
    public void afterLoginError() {
        account = null;
        status = PASSPORT_INIT_LOGIN_FAIL;
        announce(ACTION_USER_LOGIN_FAIL);
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public String getTraceInfo() {
        return "status=" + status;
    }

    @Override
    public IRemoteLogin getRemoteLogin(Context context) {
        return null;
    }
}
