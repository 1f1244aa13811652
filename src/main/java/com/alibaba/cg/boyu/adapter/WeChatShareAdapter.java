/*
 * Implements the WXShareProtocol share calls with the Umeng social share SDK. Each call builds one
 * ShareAction that targets WeChat (SHARE_MEDIA.WEIXIN) and reports the outcome to the caller's
 * UMShareListener. The methods differ only in what they attach: an image from a URL, plain text, a
 * video or a web link.
 */
package com.alibaba.cg.boyu.adapter;

import android.app.Activity;

import com.quatero.cloudgame.service.wxshare.WXShareProtocol;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

public class WeChatShareAdapter implements WXShareProtocol {
    @Override
    public void sharePicture(Activity activity, String picUrl, String shareContent, UMShareListener umShareListener) {
        // picUrl is handed to UMImage as a network image address, with shareContent sent alongside
        // as text.
        UMImage image = new UMImage(activity, picUrl);//网络图片
        new ShareAction(activity).withText(shareContent).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
    }

    @Override
    public void shareText(Activity activity, String shareContent, UMShareListener umShareListener) {
        new ShareAction(activity).withText(shareContent).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
    }

    @Override
    public void shareVideo(Activity activity, String videoUrl, String videoImageUrl, String videoTitle, String videoDesc, String shareContent, UMShareListener umShareListener) {
        // The video carries its own title and description, and shareContent goes with it as text.
        UMVideo video = new UMVideo(videoUrl);
        video.setTitle(videoTitle);
        video.setDescription(videoDesc);
        new ShareAction(activity).withText(shareContent).withMedia(video).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
    }

    @Override
    public void shareWebUrl(Activity activity, String webUrl, String webTitle, String webDesc, UMShareListener umShareListener) {
        UMWeb web = new UMWeb(webUrl);//连接地址
        web.setTitle(webTitle);//标题
        web.setDescription(webDesc);//描述
        // Unlike the other methods no text is attached; the title and description travel inside
        // the UMWeb link card.
        new ShareAction(activity).withMedia(web).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
    }
}
