package com.quatero.cloudgame.service.base;

import android.app.Activity;

import java.util.Map;

/**
 * 随包发布
 */
public interface CGSystemProtocol {

    /**
     * 跳转到通知权限系统界面
     */
    void gotoNotificationSettings();

    /**
     * 有通知权限吗
     */
    boolean hasNotificationPermission();

    /**
     * 展示系统通知
     * @param map
     */
    void showPush(Map<String, String> map);

    /**
     * 当前Activity
     */
    Activity getCurrentActivity();

    /**
     * 应用是否在后台
     * @return
     */
    boolean isAppInBackGround();

    /**
     * 获取预估服务器时间
     * @return 时间戳
     */
    long getServerTime();

    /**
     * 插件端当前亮度【数值从0-1】
     * @return
     */
    double getWinCurrentBrightness();

    /**
     * 设置屏幕亮度
     * @param brightness
     * @param save 是否将亮度写入系统
     * @return 是否成功
     */
    boolean setBrightness(double brightness, boolean save);

    /**
     * 当前是否是debug包
     * @return true or false
     */
    boolean isApkDebugable();

    /**
     * 消息中心开启推送
     * @param args
     * @param listener
     * @return
     */
    boolean showNotificationPermissionDialogIfCan(Map<String, String> args, OnConfirmResult listener);

    /**
     * 设置过权限监听回调
     */
    interface OnConfirmResult {
        /**
         * confirmResult
         *
         * @param confirm 是否确认
         */
        void confirmResult(boolean confirm);
    }
}
