/*
 * Reports the device's network type to Flutter, both on request through a method channel and as a
 * stream of updates through an event channel. The constructor falls back to a shared application
 * context when given null and wraps the system ConnectivityManager in a NetworkInfoProvider, which
 * supplies the type string for both paths. Listening starts a watcher that depends on the Android
 * version: on N and later a default-network callback, and earlier a CONNECTIVITY_ACTION broadcast
 * receiver, which is this object itself. onCancel removes whichever one onListen registered.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alibaba.cloudgame.flutterkit.prefs.NetworkInfoProvider;
import com.quatero.cloudgame.widget.ContextUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 网络状态回调
 */
public class ACGFlutterConnectivityChannel extends BroadcastReceiver implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    NetworkInfoProvider networkMonitor;
    private Context context;
    EventChannel.EventSink eventSink;
    /**
     * Bound to the main looper, so work posted by notifyNetworkChanged runs on the main thread
     * whatever thread reported the change.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ConnectivityManager.NetworkCallback networkCallback;

    public ACGFlutterConnectivityChannel(Context context) {
        this.context = context;
        if(this.context == null){
            this.context = ContextUtil.getContext();
        }
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkMonitor = new NetworkInfoProvider(manager);
    }

    final void notifyNetworkChanged() {
        // Posts a ConnectivityReplyTask built around this channel instead of running it inline.
        handler.post(new ConnectivityReplyTask(this));
    }
    @Override
    public void onCancel(Object arguments) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (networkCallback != null) {
                networkMonitor.getConnectivityManager().unregisterNetworkCallback(networkCallback);
            }
        } else {
            // Before N, onListen registered this object as the receiver, so this object is the one
            // removed here.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new NetworkChangeCallback(this);
            networkMonitor.getConnectivityManager().registerDefaultNetworkCallback(networkCallback);
        } else {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call,@NonNull MethodChannel.Result result) {
        String method = call.method;
        switch (method) {
            case "getNetworkType":
                result.success(networkMonitor.getNetworkType());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips the push while no sink has been set.
        if(eventSink != null) {
            eventSink.success(networkMonitor.getNetworkType());
        }
    }
}
