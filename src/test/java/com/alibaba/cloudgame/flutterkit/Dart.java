package com.alibaba.cloudgame.flutterkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.cg.base.tasks.boot.BootPrivacyReceiver;
import com.idlefish.flutterboost.FlutterBoost;

import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays the Dart side on the engine that the app's boot created: a method call on a channel and
 * the reply it gets ("none" when the handler never answers).
 */
public final class Dart {

    private Dart() {
    }

    /** The boot that the app runs once the user has agreed: a boot-start broadcast starts it. */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BootPrivacyReceiver.bootTaskStartAction).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        FlutterBoost.instance().getEngine().getDartExecutor().send(channel, new MethodCall(method, arguments), reply);
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    public static final class Reply implements MethodChannel.Result {
        public String kind = "none";
        public Object value;
        public String code;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
            value = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }
    }
}
