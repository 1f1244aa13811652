/*
 * Connects the Flutter side to native code by creating method and event channels on a
 * BinaryMessenger. Each channel is named with a common prefix and bound to one handler object.
 * registerWith builds every channel, then stores a global method channel that getGlobalMethod
 * hands out; until registerWith has run, getGlobalMethod returns null. registerPlugin is separate
 * and adds a plugin to a FlutterEngine's plugin registry. Two handlers each serve both a method
 * channel and an event channel through a single instance, so their calls and streams see the same
 * state.
 */
package com.alibaba.cloudgame.flutterkit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.cloudgame.flutterkit.channel.ACGFlutterConnectivityChannel;
import com.alibaba.cloudgame.flutterkit.channel.ACGFlutterNotificationChannel;
import com.alibaba.cloudgame.flutterkit.channel.ACGFlutterUserChannel;
import com.alibaba.cloudgame.flutterkit.channel.AcgVibrateChannel;
import com.alibaba.cloudgame.flutterkit.channel.AlbumChannel;
import com.alibaba.cloudgame.flutterkit.channel.AppMonitorChannel;
import com.alibaba.cloudgame.flutterkit.channel.ConfigChannel;
import com.alibaba.cloudgame.flutterkit.channel.EnvironmentChannel;
import com.alibaba.cloudgame.flutterkit.channel.FlutterLogChannel;
import com.alibaba.cloudgame.flutterkit.channel.FlutterSystemChannel;
import com.alibaba.cloudgame.flutterkit.channel.FlutterUTChannel;
import com.alibaba.cloudgame.flutterkit.channel.GamePadChannel;
import com.alibaba.cloudgame.flutterkit.channel.ImageUploadChannel;
import com.alibaba.cloudgame.flutterkit.channel.InputDialogChannel;
import com.alibaba.cloudgame.flutterkit.channel.MtopRequestChannel;
import com.alibaba.cloudgame.flutterkit.channel.NavigatorChannel;
import com.alibaba.cloudgame.flutterkit.channel.NotImplementedChannel;
import com.alibaba.cloudgame.flutterkit.channel.PluginStatusChannel;
import com.alibaba.cloudgame.flutterkit.channel.PreloadChannel;
import com.alibaba.cloudgame.flutterkit.channel.ScanPageChannel;
import com.alibaba.cloudgame.flutterkit.channel.SettingChannel;
import com.alibaba.cloudgame.flutterkit.channel.fallback.DefaultMethodCallHandler;
import com.alibaba.cloudgame.flutterkit.channel.lottie.LottieChannel;
import com.alibaba.cloudgame.flutterkit.channel.paas.PaasPlugin;
import com.dartnative.dart_native.DartNativePlugin;
import com.quatero.cloudgame.service.base.ACGChannelMonitorListener;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * FlutterEngine管理类
 */

public class ACGFlutterManager {
  /**
   * Only registerMethodChannel writes this field. Each registerWith call replaces it, so it points
   * at the channel on the most recently registered messenger.
   */
  private static MethodChannel sMethodChannel;

  /**
   * Every channel name gets the same prefix before a slash, so the Dart side must use the full
   * prefixed name.
   */
  private static String channelName(String name) {
    return "com.alibaba.cloudgame/" + name;
  }

  public static MethodChannel getGlobalMethod() {
    return sMethodChannel;
  }

  private static void registerMethodChannel(Context context, BinaryMessenger binaryMessenger) {
    sMethodChannel = new MethodChannel(binaryMessenger, channelName("cgGlobalEvent"));
  }

  /**
   * registerWith does not call this method, so a caller that needs this plugin must add it to the
   * engine separately.
   */
  public static void registerPlugin(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new PaasPlugin());
  }

  /**
   * Registers without a monitor listener, so the mtop handler receives null.
   */
  public static void registerWith(Context context, BinaryMessenger binaryMessenger) {
    registerWith(context, binaryMessenger, null);
  }

  public static void registerWith(Context context, BinaryMessenger binaryMessenger,
                                  ACGChannelMonitorListener listener) {
    new MethodChannel(binaryMessenger, channelName("album")).setMethodCallHandler(new AlbumChannel());
    new MethodChannel(binaryMessenger, channelName("input")).setMethodCallHandler(new InputDialogChannel());
    new MethodChannel(binaryMessenger, channelName("environment")).setMethodCallHandler(new EnvironmentChannel());
    new MethodChannel(binaryMessenger, channelName("tlog")).setMethodCallHandler(new FlutterLogChannel());
    new MethodChannel(binaryMessenger, channelName("monitor")).setMethodCallHandler(new AppMonitorChannel());
    // The listener, which may be null, is passed only to the mtop handler.
    new MethodChannel(binaryMessenger, channelName("mtop")).setMethodCallHandler(new MtopRequestChannel().setMonitorListener(listener));
    new MethodChannel(binaryMessenger, channelName("nav")).setMethodCallHandler(new NavigatorChannel());
    // A single instance serves both the notification method channel and its dispatch event
    // channel.
    ACGFlutterNotificationChannel localNotificationChannel = new ACGFlutterNotificationChannel();
    new MethodChannel(binaryMessenger, channelName("notification")).setMethodCallHandler(localNotificationChannel);
    new EventChannel(binaryMessenger, channelName("notificationDispatch")).setStreamHandler(localNotificationChannel);
    // The rtc channel is bound to the fallback handler rather than to a dedicated one.
    new MethodChannel(binaryMessenger, channelName("rtc")).setMethodCallHandler(new DefaultMethodCallHandler());
    new MethodChannel(binaryMessenger, channelName("scan")).setMethodCallHandler(new ScanPageChannel());
    new MethodChannel(binaryMessenger, channelName("uploader")).setMethodCallHandler(new ImageUploadChannel());
    new MethodChannel(binaryMessenger, channelName("user")).setMethodCallHandler(new ACGFlutterUserChannel());
    new MethodChannel(binaryMessenger, channelName("ut")).setMethodCallHandler(new FlutterUTChannel());
    new MethodChannel(binaryMessenger, channelName("setting")).setMethodCallHandler(new SettingChannel());
    new MethodChannel(binaryMessenger, channelName("gamePad")).setMethodCallHandler(new GamePadChannel());
    new MethodChannel(binaryMessenger, channelName("cgorange")).setMethodCallHandler(new ConfigChannel());

    // The connectivity handler needs the context. Like the notification handler, it serves both a
    // method channel and an event stream.
    ACGFlutterConnectivityChannel connectivityChannel = new ACGFlutterConnectivityChannel(context);
    new MethodChannel(binaryMessenger, channelName("connectivity")).setMethodCallHandler(connectivityChannel);
    new EventChannel(binaryMessenger, channelName("connectivityDispatch")).setStreamHandler(connectivityChannel);
    new MethodChannel(binaryMessenger, channelName("cgSystem")).setMethodCallHandler(new FlutterSystemChannel());

    // Calls on this channel go to NotImplementedChannel.
    new MethodChannel(binaryMessenger, channelName("cgVitalitySystem")).setMethodCallHandler(new NotImplementedChannel());

    new MethodChannel(binaryMessenger, channelName("cgPreload")).setMethodCallHandler(new PreloadChannel());
    new MethodChannel(binaryMessenger, channelName("cgAgilePlugin")).setMethodCallHandler(new PluginStatusChannel());
    new MethodChannel(binaryMessenger, channelName("lottie")).setMethodCallHandler(new LottieChannel());
    new MethodChannel(binaryMessenger, channelName("acgvibrate")).setMethodCallHandler(new AcgVibrateChannel(context));
    xyz.luan.audioplayers.b_2.a(context, binaryMessenger);
    DartNativePlugin.setSoPath("");
    // This runs last, so getGlobalMethod returns a channel only after every other channel has been
    // registered.
    registerMethodChannel(context, binaryMessenger);
  }
}
