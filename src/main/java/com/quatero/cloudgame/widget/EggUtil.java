/*
 * Stores an environment number under the preference key env_android and reports whether the stored
 * value changed.
 */
package com.quatero.cloudgame.widget;

public class EggUtil {

    /**
     * 配置环境
     * @param newEvnValue 新的环境
     * @return 是否有刷新操作
     */
    public static boolean setEnvValue(int newEvnValue) {
        int value = StorageTools.getPreferenceInt(ContextUtil.mContext, "env_android", 0);
        // An absent value reads as 0, so setting 0 before anything has been saved returns false
        // and writes nothing.
        if (newEvnValue == value) {
            return false;
        }
        StorageTools.savePreferenceInt(ContextUtil.mContext, "env_android", newEvnValue);
        return true;
    }

}
