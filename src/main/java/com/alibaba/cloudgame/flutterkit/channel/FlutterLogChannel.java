/*
 * Receives logging calls from Dart over a Flutter method channel and forwards each to the matching
 * TLogProxy method. The module, tag and content arguments are passed through unchanged, and each
 * recognized call then replies with null.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.support.annotation.NonNull;

import com.alibaba.cloudgame.flutterkit.log.TLogProxy;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterLogChannel implements MethodChannel.MethodCallHandler{

    /**
     * Created once with the handler and reused for every call on the channel.
     */
    final TLogProxy logger = new TLogProxy();

    @Override
    public void onMethodCall(@NonNull final MethodCall call, @NonNull final MethodChannel.Result result) {
        // Arguments are read before the method name is checked. Any argument Dart omits is null,
        // and null is passed to the logger as is.
        final String module = call.argument("module");
        final String tag = call.argument("tag");
        final String content = call.argument("content");

        // Known methods complete with success; only unknown names receive notImplemented.
        switch (call.method) {
            case "testLog": {
                logger.logTest(module, tag, content);
                break;
            }
            case "testLogTrace": {
                logger.logTestTrace(module, tag, content);
                break;
            }
            case "iLog": {
                logger.logInfo(module, tag, content);
                break;
            }
            case "iLogTrace": {
                logger.logInfoTrace(module, tag, content);
                break;
            }
            case "toInvestigateTomorrow": {
                logger.logDebugLater(module, tag, content);
                break;
            }
            case "wakeMeInTheMiddleOfTheNight": {
                logger.logWakeNight(module, tag, content);
                break;
            }
            // Returning here keeps the shared success reply below from also being sent, since a
            // Flutter result may be answered only once.
            default: {
                result.notImplemented();
                return;
            }
        }
        result.success(null);
    }
}
