/*
 * Runs on the main thread after a failed upload. It completes the callback's Flutter result with
 * success carrying {errorCode: -1}, so Flutter receives failure as a normal reply rather than a
 * channel error.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;
import java.util.Map;

class UploadFailureNotifier implements Runnable {
    final ImageUploadChannel.UploadCallback callback;

    UploadFailureNotifier(ImageUploadChannel.UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LogUtil.logd("ACGFlutterUploaderChannel", "uploadImage onFail");
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("errorCode", -1);
        callback.result.success(resultMap);
    }
}
