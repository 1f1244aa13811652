/*
 * Handles two method-channel calls from Dart: vibrate runs the device vibrator for the given or
 * default duration, and cancel stops any vibration and always answers true.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.Context;
import android.os.Vibrator;
import android.support.annotation.NonNull;

import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Vibration for the Dart side, through the system vibrator service.
 */
public class AcgVibrateChannel implements MethodChannel.MethodCallHandler {
    private static final String TAG = "AcgVibrateChannel";
    private static final long DEFAULT_DURATION = 100;

    private final Vibrator vibrator;

    public AcgVibrateChannel(Context context) {
        // May be null when the service is absent; every use below checks for that.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "vibrate":
                // {duration: ms}; replies whether the device could vibrate.
                Number duration = call.argument("duration");
                // The Dart number may arrive as an Integer or a Long, hence Number; a missing
                // duration gives 100 ms.
                long ms = duration != null ? duration.longValue() : DEFAULT_DURATION;
                boolean canVibrate = vibrator != null && vibrator.hasVibrator();
                LogUtil.logd(TAG, "vibrate duration=" + ms + " canVibrate=" + canVibrate);
                if (canVibrate) {
                    vibrator.vibrate(ms);
                }
                result.success(canVibrate);
                break;
            case "cancel":
                if (vibrator != null) {
                    vibrator.cancel();
                }
                result.success(true);
                break;
            default:
                // Any other method name is answered as not implemented.
                result.notImplemented();
                break;
        }
    }
}
