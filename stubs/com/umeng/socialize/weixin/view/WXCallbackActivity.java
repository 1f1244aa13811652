/*
 * Stand-in for the Umeng share SDK's WeChat callback activity (outside code, not served). The
 * share stand-in (ShareAction) opens it as the WeChat app would on its return; it reports the
 * result of the waiting share to its listener and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class WXCallbackActivity extends Activity {

    public static final String EXTRA_CONTENT = "umeng_share_content";

    private static SHARE_MEDIA sPlatform;
    private static UMShareListener sListener;

    /** Remembers the share that waits for this activity's answer. */
    public static synchronized void await(SHARE_MEDIA platform, UMShareListener listener) {
        sPlatform = platform;
        sListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SHARE_MEDIA platform;
        UMShareListener listener;
        synchronized (WXCallbackActivity.class) {
            platform = sPlatform;
            listener = sListener;
            sPlatform = null;
            sListener = null;
        }
        Log.d("WXCallbackActivity", "shared to " + platform + ": " + getIntent().getStringExtra(EXTRA_CONTENT));
        if (listener != null) {
            listener.onResult(platform);
        }
        finish();
    }
}
