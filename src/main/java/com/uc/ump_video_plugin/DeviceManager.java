package com.uc.ump_video_plugin;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen-on, status bar and navigation bar of the activity showing the players.
 */
public class DeviceManager {

    private final Activity mActivity;

    public DeviceManager(Activity activity) {
        mActivity = activity;
    }

    public void setKeepScreen(boolean keepScreenOn) {
        if (keepScreenOn) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void showSysStatusBar() {
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSysStatusBar() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** immersive: the sticky immersive mode is left too. */
    public void showNavigationBar(boolean immersive) {
        View decor = mActivity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~navigationFlags(immersive));
    }

    /** immersive: the bar stays hidden until swiped in, instead of at the first touch. */
    public void hideNavigationBar(boolean immersive) {
        View decor = mActivity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | navigationFlags(immersive));
    }

    private static int navigationFlags(boolean immersive) {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | (immersive ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
    }
}
