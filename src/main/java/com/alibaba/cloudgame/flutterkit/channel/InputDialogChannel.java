/*
 * Handles the Flutter "showInput" call by opening a native text input dialog, built with
 * SendDialogManager, on the current activity. The pending result is handed to an
 * InputResultCallback, which answers it later with the entered text. On the success path this
 * class never replies itself. Other method names are answered as not implemented.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.alibaba.cloudgame.flutterkit.input.builder.SendDialogManager;
import com.idlefish.flutterboost.FlutterBoost;
import com.taobao.application.common.AppLifecycleFacade;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class InputDialogChannel implements MethodChannel.MethodCallHandler {

    public void showInputDialog(Map<?, ?> args, MethodChannel.Result result) {
        // FlutterBoost's current activity is preferred and the app-wide top activity is the
        // fallback. With neither, the call fails with NO_ACTIVITY before any dialog is built.
        Activity activity = FlutterBoost.instance().currentActivity();
        if (activity == null) {
            activity = AppLifecycleFacade.getTopActivity();
            if (activity == null) {
                result.error("NO_ACTIVITY", "No activity available to show the input dialog", null);
                return;
            }
        }

        SendDialogManager.Builder builder = new SendDialogManager.Builder();
        String hintText = (String) args.get("hintText");
        String defaultText = (String) args.get("defaultText");
        // Each argument is optional; the casts assume Dart ints arrive as Integer and bools as
        // Boolean.
        Integer maxCount = (Integer) args.get("maxCount");
        Integer edgePadding = (Integer) args.get("edgePadding");
        Integer inputType = (Integer) args.get("inputType");
        Boolean disableEmoji = (Boolean) args.get("disableEmoji");
        builder.setHint(hintText);
        builder.setInitialText(defaultText);
        // Missing maxCount and edgePadding fall back to 0, while inputType and disableEmoji are
        // applied only when present.
        builder.setMaxLength(maxCount != null ? maxCount : 0);
        builder.setMaxLines(edgePadding != null ? edgePadding : 0);
        if (inputType != null) {
            builder.setRows(inputType);
        }
        if (disableEmoji != null) {
            builder.setCancelable(disableEmoji);
        }
        builder.setCallback(new InputResultCallback(this, result));
        builder.create(activity).show();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method.equals("showInput")) {
            if (methodCall.arguments instanceof Map) {
                Map<?, ?> args = (Map<?, ?>) methodCall.arguments;
                showInputDialog(args, result);
            }
        } else {
            result.notImplemented();
        }
    }
}
