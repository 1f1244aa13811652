/*
 * One shared instance converts between fractions and two things: music-stream volume steps and
 * window or system brightness. getInstance replaces the context on every call, so later reads and
 * writes use the context given last. Brightness is written only when that context is an Activity.
 */
package com.uc.ump_video_plugin;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * System volume (music stream) and window brightness, both as a fraction from 0 to 1.
 */
public class MediaSystemHelper {

    /**
     * Upper end of the system brightness setting, used both as the default when the setting can't
     * be read and as the divisor.
     */
    private static final int MAX_SYSTEM_BRIGHTNESS = 255;

    private static MediaSystemHelper sInstance;

    private Context mContext;

    private MediaSystemHelper() {
    }

    /** The brightness is the window's of the context last given, so that is kept. */
    public static synchronized MediaSystemHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaSystemHelper();
        }
        // Replaced even when an instance already exists, so the latest caller's context wins.
        sInstance.mContext = context;
        return sInstance;
    }

    private AudioManager audioManager() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolume(double percent) {
        AudioManager audioManager = audioManager();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounded to the nearest step: with 15 steps, 0.5 gives round(7.5) = 8.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.round(percent * max), 0);
    }

    public double getCurrentVolumePercent() {
        AudioManager audioManager = audioManager();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 returns 0 instead of dividing by zero. At 7 of 15 steps the result is
        // about 0.467.
        return max > 0 ? (double) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0;
    }

    public void setWindowBrightness(double percent) {
        // Only an Activity has a window here, so other contexts leave brightness unchanged.
        if (!(mContext instanceof Activity)) {
            return;
        }
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The fraction is stored as given, with no range check in this method.
        params.screenBrightness = (float) percent;
        window.setAttributes(params);
    }

    /** The window's own brightness when set, else the system's. */
    public double getCurrentBrightnessPercent() {
        if (mContext instanceof Activity) {
            float brightness = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
            // A negative value, such as the platform's -1 for no override, means the window
            // follows the system, so the system setting is read instead.
            if (brightness >= 0) {
                return brightness;
            }
        }
        int system = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, MAX_SYSTEM_BRIGHTNESS);
        // A system value of 128 gives 128 / 255, about 0.502.
        return (double) system / MAX_SYSTEM_BRIGHTNESS;
    }
}
