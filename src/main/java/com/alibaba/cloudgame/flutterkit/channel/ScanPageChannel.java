/*
 * Handles the Flutter "showScanPage" call by opening the scan page through Nav with a fixed app
 * URI. Other method names are answered as not implemented.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatero.cloudgame.widget.ContextUtil;
import com.taobao.android.nav.Nav;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ScanPageChannel implements MethodChannel.MethodCallHandler {

    /**
     * 打开扫描页
     */
    public void showScanPage() {
        Context context = ContextUtil.getContext();
        // Without a context nothing opens, yet the call is still answered with success.
        if (context != null) {
            Nav.from(context).toUri("otthelper://scanpage");
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if (methodCall.method.equals("showScanPage")) {
            showScanPage();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

}
