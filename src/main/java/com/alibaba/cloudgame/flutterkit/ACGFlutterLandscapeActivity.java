/*
 * Runs the Flutter page full screen with the status and navigation bars hidden, and sends back
 * presses out as a local broadcast instead of finishing. The bars are hidden in onCreate, on later
 * resumes, when the window regains focus, and one second after the system shows them again.
 * fromCreate stops the first onResume from repeating the hide that onCreate has just done.
 */
package com.alibaba.cloudgame.flutterkit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;

public class ACGFlutterLandscapeActivity extends ACGFlutterActivity {
    private boolean fromCreate = false;

    /**
     * Any message triggers a rehide of the bars; the message code is not checked.
     */
    final Handler hideUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideStatusBarAndNavigation();
        }
    };

    /**
     * On Android P and newer, content is first allowed into the short-edge display cutout, and
     * then the immersive-sticky flags are set. Exceptions are caught and printed, so a failure
     * never reaches the caller.
     */
    protected void hideStatusBarAndNavigation() {
        LogUtil.logd("LandscapeActivity", "hideStateBarAndNavigation");
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }

            LogUtil.logd("LandscapeActivity", "set full screen display");
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attributes);

            android.util.Log.d("LandscapeActivity", "invoke hideStateBarAndNavigation");
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so back never finishes this activity here. A receiver for
        // "ACGBackPressedNotification" has to act on the press.
        LocalBroadcastManager.getInstance(ContextUtil.getContext())
                .sendBroadcast(new Intent("ACGBackPressedNotification"));
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                boolean fullScreen = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
                if (!fullScreen) {
                    android.util.Log.d("LandscapeActivity", "onSystemUiVisibilityChange not fullScreen:" + visibility + " " + decorView.getSystemUiVisibility());
                    // Pending messages are cleared first, which keeps only one rehide queued, 1000
                    // ms after the bars last appeared.
                    hideUiHandler.removeCallbacksAndMessages(null);
                    hideUiHandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    android.util.Log.d("LandscapeActivity", "onSystemUiVisibilityChange fullScreen:" + visibility + " " + decorView.getSystemUiVisibility());
                }
            }
        });

        hideStatusBarAndNavigation();
        // This is set after the first hide, so the onResume that follows skips a duplicate hide.
        fromCreate = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        android.util.Log.d("LandscapeActivity", String.format("onResume: flutterPageName=%s fromCreate=%b", flutterPageName, fromCreate));
        if (fromCreate) {
            fromCreate = false;
        } else {
            hideStatusBarAndNavigation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus is ignored. Only regaining focus, for example after a dialog closes,
        // triggers a rehide.
        if (hasFocus) {
            android.util.Log.d("LandscapeActivity", "onWindowFocusChanged hasFocus");

            // 再次处理全屏显示
            hideStatusBarAndNavigation();
        }
    }
}
