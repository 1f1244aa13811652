package com.quatero.cloudgame.service.wxshare;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;

/**
 * Description 微信分享抽象接口
 */
public interface WXShareProtocol {
    /**
     * 分享文字
     *
     * @param activity      当前activity
     * @param text          分享的文字
     * @param shareListener 分享回调
     */
    void shareText(final Activity activity, String text, UMShareListener shareListener);

    /**
     * 分享图片
     *
     * @param activity      当前activity
     * @param localImage    本地图片路径
     * @param shareListener 分享回调
     */
    void sharePicture(final Activity activity, String localImage, final String netImage, UMShareListener shareListener);

    /**
     * 分享链接
     *
     * @param activity      当前activity
     * @param title         标题
     * @param content       内容
     * @param url           连接
     * @param shareListener 分享回调
     */
    void shareWebUrl(final Activity activity, String title, String content, String url, UMShareListener shareListener);

    /**
     * 分享视频
     *
     * @param activity      当前activity
     * @param title         标题
     * @param description   内容
     * @param imageUrl      视频相关的缩略图
     * @param webpageUrl    网页链接
     * @param videoUrl      视频链接
     * @param shareListener 分享回调
     */
    void shareVideo(final Activity activity,
                    final String title,
                    final String description,
                    final String imageUrl,
                    final String webpageUrl,
                    String videoUrl,
                    UMShareListener shareListener);
}
