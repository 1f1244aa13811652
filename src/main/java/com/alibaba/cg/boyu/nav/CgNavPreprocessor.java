/*
 * Checks each navigation before it runs: an intent whose data URI has the host "flutter" is handed
 * to FlutterRouter as the full URI string and blocked by returning false. Every other intent,
 * including a null one or one without data, returns true and proceeds.
 */
package com.alibaba.cg.boyu.nav;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.cg.base.tasks.FlutterRouter;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.taobao.android.nav.Nav;

public class CgNavPreprocessor implements Nav.NavPreprocessor {

    private final String TAG = "CGNavPreprocessor";

    @Override
    public boolean beforeNavTo(Intent intent) {
        if (intent != null && intent.getData() != null) {
            LogUtil.logd(TAG, "beforeNavTo："+intent.toString()+"， extras:"+String.valueOf(intent.getExtras()));
            Uri uri = intent.getData();
            LogUtil.logd(TAG, "uri:"+uri.toString()+"， host:"+uri.getHost());
            // The host must be exactly "flutter"; the path and query reach the router unchanged.
            if ("flutter".equals(uri.getHost())) {
                FlutterRouter.getInstance().openUrl(ContextUtil.getContext(),uri.toString());
                return false;
            }
        }else {
            LogUtil.logd(TAG, "intent is null");
        }
        return true;
    }
}
