/*
 * Handles the uploadImage method. A non-empty "url" argument is passed to
 * OssClientManager.uploadFile together with an UploadCallback that holds the Flutter result. The
 * callback replies on the main thread through a posted runnable: UploadFailureNotifier for failure
 * and UploadSuccessRunnable for success. Other methods and bad arguments get notImplemented rather
 * than an error.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quatero.cloudgame.album.oss.OSSClientCallBack;
import com.quatero.cloudgame.album.oss.OssClientManager;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class ImageUploadChannel implements MethodChannel.MethodCallHandler {
    @Override
    public void onMethodCall(@NonNull MethodCall call,@NonNull MethodChannel.Result result) {
        String logMsg = "notImplemented";
        // Non-map arguments, a missing url key and an empty url each log their reason and reply
        // notImplemented, the same as an unknown method.
        if (call.method.equals("uploadImage")) {
            Object arguments = call.arguments;
            if (arguments instanceof Map) {
                Map<String, Object> argsMap = (Map<String, Object>) arguments;
                if (argsMap.containsKey("url")) {
                    String url = (String) argsMap.get("url");
                    if (!TextUtils.isEmpty(url)) {
                        logMsg = "uploadImage, url=" + url;
                        LogUtil.logd("ACGFlutterUploaderChannel", logMsg);
                        OssClientManager.getInstance().uploadFile(url, new UploadCallback(result));
                        return;
                    } else {
                        logMsg = "uploadImage, url is empty";
                    }
                } else {
                    logMsg = "uploadImage, arguments not containsKey url";
                }
                LogUtil.logd("ACGFlutterUploaderChannel", logMsg);
                result.notImplemented();
                return;
            } else {
                logMsg = "arguments is not map";
            }
        }
        LogUtil.logd("ACGFlutterUploaderChannel", logMsg);
        result.notImplemented();
    }

    static class UploadCallback implements OSSClientCallBack {
        final MethodChannel.Result result;
        /**
         * Set by the first of onFail or onSucess, so the Flutter result is answered at most once;
         * later callbacks return early.
         */
        private boolean finished;

        UploadCallback(@NonNull MethodChannel.Result result) {
            this.result = result;
        }

        @Override
        public void onProgress(long progress, long max) {
            // Progress is only logged; Flutter hears nothing until the upload ends.
            LogUtil.logd("ACGFlutterUploaderChannel", "uploadImage onProgress, currentSize=" + progress + ",totalSize=" + max);
        }

        @Override
        public void onFail() {
            if (this.finished) {
                return;
            }
            this.finished = true;
            // Posted to the main looper because the Flutter channel result must be completed on
            // the platform main thread.
            new Handler(Looper.getMainLooper()).post(new UploadFailureNotifier(this));
        }

        @Override
        public void onSucess(String aliyunUrl) {
            if (this.finished) {
                return;
            }
            this.finished = true;
            new Handler(Looper.getMainLooper()).post(new UploadSuccessRunnable(this, aliyunUrl));
        }
    }

}
