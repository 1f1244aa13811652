/*
 * Stand-in for the Umeng share SDK's share request (outside code, not served). A plain stand-in
 * that posts nothing: share() reports onStart, then opens the app's WeChat callback activity
 * (<package>.wxapi.WXEntryActivity) as the WeChat app does when it returns, and that activity
 * reports the result to the listener. A request without a platform or with nothing to share, or
 * one whose callback activity cannot be started, ends in onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class ShareAction {

    private final Activity activity;
    private String text;
    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (platform == null || (TextUtils.isEmpty(text) && media == null)) {
            if (listener != null) {
                listener.onError(platform, new IllegalArgumentException("nothing to share"));
            }
            return;
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtra(WXCallbackActivity.EXTRA_CONTENT, (text == null ? "" : text) + (media == null ? "" : " " + media));
        WXCallbackActivity.await(platform, listener);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            WXCallbackActivity.await(null, null);
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
