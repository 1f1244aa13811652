/*
 * A Flutter plugin that, on engine attach, builds a VideoPlayerPlugin from the engine's messenger,
 * texture registry and assets, then listens on one method channel. When an activity attaches, its
 * activity is handed to the VideoPlayerPlugin.
 */
package com.uc.ump_video_plugin;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * onMethodCall answers getPlatformVersion and hands every other method to the VideoPlayerPlugin.
 */
public class UmpVideoPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {

    /**
     * The Dart side must use this exact channel name for its calls to arrive here.
     */
    private static final String METHOD_CHANNEL_NAME = "flutter.io/umpVideoPlayer";

    VideoPlayerPlugin videoPlayerPlugin;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else {
            // videoPlayerPlugin is already set, because onAttachedToEngine creates it before
            // registering this handler.
            videoPlayerPlugin.onMethodCall(call, result);
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Built before the channel handler is set, so onMethodCall never sees it as null.
        videoPlayerPlugin = new VideoPlayerPlugin(flutterPluginBinding.getBinaryMessenger(),flutterPluginBinding.getTextureRegistry(),flutterPluginBinding.getFlutterAssets());
        final MethodChannel channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),METHOD_CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        if(binding.getActivity() !=null){
            videoPlayerPlugin.setActivity(binding.getActivity());
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }
}
