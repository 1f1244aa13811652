package com.alibaba.cg.base.util;

import android.content.Context;

import com.quatero.cloudgame.framework.utils.TLogUtil;
import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.StorageTools;

/**
 * Privacy consent state: kept in memory once known and persisted in the app preferences. Until
 * the user has agreed, the privacy dialog must be shown.
 */
public class PrivacyUtil {

    private static final String KEY_SHOW_PRIVACY = "should_show_privacy";
    private static Boolean sShouldShowPrivacy;

    public static boolean shouldShowPrivacy(Context context) {
        if (sShouldShowPrivacy == null) {
            sShouldShowPrivacy = StorageTools.getPreferenceInt(context, KEY_SHOW_PRIVACY, 1) != 0;
        }
        return sShouldShowPrivacy;
    }

    public static void setShouldShowPrivacy(boolean shouldShowPrivacy) {
        sShouldShowPrivacy = shouldShowPrivacy;
    }

    public static void savePrivacyFlag(Context context, boolean shouldShowPrivacy) {
        StorageTools.savePreferenceInt(context, KEY_SHOW_PRIVACY, shouldShowPrivacy ? 1 : 0);
    }

    public static void logLifecycle(Context context, String module, String tag, String msg) {
        LogUtil.logd(tag, msg);
        TLogUtil.iLog(module, tag, msg);
    }
}
