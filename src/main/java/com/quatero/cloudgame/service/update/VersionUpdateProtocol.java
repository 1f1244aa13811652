/*
 * APK update interface: call init at startup, then checkUpdate to learn through UpdateNotify
 * whether a newer version exists, then apkUpdate to upgrade with progress through
 * UpdateProgressNotify.
 */
package com.quatero.cloudgame.service.update;

import android.content.Context;

public interface VersionUpdateProtocol {
    /**
     * 升级APK
     */
    String ACTION_UPDATE_PROGRESS = "boyu.intent.action.updateProgress";

    /**
     * sdk启动的时候需要调用
     */
    void init(Context app);

    /**
     * 检查是否有新版本
     */
    void checkUpdate(UpdateNotify notify);

    /**
     * 当前是否存在新版本
     */
    boolean getNeedUpdate();

    /**
     * 升级最新的apk包
     */
    void apkUpdate(UpdateProgressNotify notify);

    /**
     * 取消升级
     */
    void stopAPKUpdate();
}
