/*
 * Forwards the Flutter "request" call to the HTTP request service from QuateRoGameService. It
 * passes the argument map, an optional monitor listener and a MtopRequestCallback that answers the
 * call later. Failures found before the request starts are reported with error code "400".
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;

import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.base.ACGChannelMonitorListener;
import com.quatero.cloudgame.service.mtop.CGHttpRequestProtocol;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class MtopRequestChannel implements MethodChannel.MethodCallHandler {

    private ACGChannelMonitorListener monitorListener;

    /**
     * Returns this so it can be chained after construction. Until it is called, a null listener is
     * passed to each request.
     */
    public MtopRequestChannel setMonitorListener(ACGChannelMonitorListener listener) {
        monitorListener = listener;
        return this;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        if ("request".equals(methodCall.method)) {
            // Stays null when the request was started, so only the two early failures (missing
            // service, non-map arguments) reply here. Otherwise the callback owns the reply.
            String message = null;
            if (methodCall.arguments instanceof Map) {
                Map<String, Object> paramsMap = (Map<String, Object>) methodCall.arguments;
                CGHttpRequestProtocol mtopProtocol = QuateRoGameService.getService(CGHttpRequestProtocol.class);
                if (mtopProtocol != null) {
                    mtopProtocol.asyncRequest(paramsMap, monitorListener, new MtopRequestCallback(this, result));
                } else {
                    message = "CGMtopProtocol不存在";
                }
            } else {
                message = "传入的参数不是Map";
            }
            if (message != null) {
                result.error("400", message, null);
            }
        } else {
            result.notImplemented();
        }
    }

}
