/*
 * Connects the cloud-game system protocol to this app. The current activity and the background
 * state come from BoYuApplication's lifecycle tracking, and brightness is read and written on that
 * activity's window. Push display, server time and notification handling give fixed answers: no
 * action, 0 and true.
 */
package com.alibaba.cg.boyu.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.WindowManager;

import com.alibaba.cg.boyu.BoYuApplication;
import com.quatero.cloudgame.service.base.CGSystemProtocol;

import java.util.Map;

public class SystemAdapter implements CGSystemProtocol {
    @Override
    public Activity getCurrentActivity() {
        return BoYuApplication.getInstance().getCurrentActivity();
    }

    /**
     * The current page's window brightness (0..1); where the window follows the system, the
     * system's. -1 without a page.
     */
    @Override
    public double getWinCurrentBrightness() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return -1;
        }
        // A negative screenBrightness means the window follows the system setting, so the system
        // value is returned instead.
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        return brightness >= 0 ? brightness : getSystemBrightnessPercent(activity);
    }

    /**
     * Sets the current page's window brightness (0..1); false without a page.
     */
    @Override
    public boolean setBrightness(double brightnessPercent, boolean force) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // The value is applied without clamping; a negative value puts the window back on the
        // system brightness.
        attributes.screenBrightness = (float) brightnessPercent;
        activity.getWindow().setAttributes(attributes);
        return true;
    }

    @Override
    public boolean isApkDebugable() {
        try {
            ApplicationInfo info = BoYuApplication.getInstance().getApplicationInfo();
            // FLAG_DEBUGGABLE reflects the installed manifest rather than BuildConfig.DEBUG; any
            // failure while reading it yields false.
            return ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void showPush(Map<String, String> map) {
        //pass
    }

    @Override
    public long getServerTime() {
        return 0;
    }

    public static float getSystemBrightnessPercent(Activity activity) {
        int ret = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            ret = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The setting runs from 0 to 255, so 128 gives about 0.502; if reading fails, ret stays 0
        // and 0.0 is returned.
        return ret / 255.0f;
    }

    /**
     * 尚未接入通知权限检查，始终返回true
     *
     * @return
     */
    @Override
    public boolean hasNotificationPermission() {
        return true;
    }

    @Override
    public void gotoNotificationSettings() {
    }

    @Override
    public boolean showNotificationPermissionDialogIfCan(Map<String, String> args, OnConfirmResult onConfirmResult) {
        // Returns true without showing anything or calling onConfirmResult.
        return true;
    }

    @Override
    public boolean isAppInBackGround() {
        BoYuApplication application = BoYuApplication.getInstance();
        // A missing application instance and a count of zero or less both count as background.
        return application == null || application.getActivityCount() <= 0;
    }
}
