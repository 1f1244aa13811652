/*
 * Answers every Flutter method call with notImplemented, so a channel using this handler reports
 * each method to the Dart side as unsupported.
 */
package com.alibaba.cloudgame.flutterkit.channel.fallback;

import android.support.annotation.NonNull;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DefaultMethodCallHandler  implements MethodChannel.MethodCallHandler {
    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        result.notImplemented();
    }
}
