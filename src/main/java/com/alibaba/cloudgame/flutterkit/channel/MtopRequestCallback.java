/*
 * Relays the outcome of an asynchronous mtop request to the waiting Flutter call. An error reply
 * keeps the service's error code, message and detail map, and a success reply carries the response
 * map unchanged.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import com.quatero.cloudgame.service.mtop.CGHttpRequestProtocol;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

class MtopRequestCallback implements CGHttpRequestProtocol.MtopRequestCallback {

    final MtopRequestChannel handler;
    final MethodChannel.Result result;

    MtopRequestCallback(MtopRequestChannel handler, MethodChannel.Result result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onError(String errCode, String errMsg, Map<String, Object> map) {
        result.error(errCode, errMsg, map);
    }

    @Override
    public void onSuccess(Map<String, Object> map) {
        result.success(map);
    }
}
