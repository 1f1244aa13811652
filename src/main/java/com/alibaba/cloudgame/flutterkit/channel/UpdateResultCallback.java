/*
 * Completes a pending checkVersionUpdate call by replying with the status string reported by the
 * update service.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import com.quatero.cloudgame.service.update.UpdateNotify;

import io.flutter.plugin.common.MethodChannel;

class UpdateResultCallback implements UpdateNotify {

    final SettingChannel host;
    final MethodChannel.Result result;

    UpdateResultCallback(SettingChannel host, MethodChannel.Result result) {
        this.host = host;
        this.result = result;
    }

    @Override
    public void notifyUpdateResult(String status) {
        // The status is passed through unchanged, with no mapping or validation.
        result.success(status);
    }
}
