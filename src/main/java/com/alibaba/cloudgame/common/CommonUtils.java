package com.alibaba.cloudgame.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.cloudgame.base.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the SDK facade.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * The current time as "yyyyMMddHHmmssSSS"; the SDK uses it as the handler id of a call.
     */
    public static String getTimeStampFormatTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * The directory the plug-in framework installs the SDK's plug-ins into.
     */
    public static String getPluginDir(Context context) {
        if (context == null) {
            return "";
        }
        return context.getDir("agile_plugin", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * The app's version name, "" when unknown.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            LogUtil.e(TAG, "getAppVersion: " + e.getMessage());
            return "";
        }
    }
}
