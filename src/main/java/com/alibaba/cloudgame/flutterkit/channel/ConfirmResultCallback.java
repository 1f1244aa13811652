/*
 * Turns a boolean confirmation outcome into an integer reply for a pending Flutter call made
 * through FlutterSystemChannel.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import com.quatero.cloudgame.service.base.CGSystemProtocol;

import io.flutter.plugin.common.MethodChannel;

class ConfirmResultCallback implements CGSystemProtocol.OnConfirmResult {

    final FlutterSystemChannel host;
    final MethodChannel.Result result;

    ConfirmResultCallback(FlutterSystemChannel host, MethodChannel.Result result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public void confirmResult(boolean succeed) {
        // A confirmed outcome replies 2 and a declined one replies 1.
        result.success(succeed ? 2 : 1);
    }
}
