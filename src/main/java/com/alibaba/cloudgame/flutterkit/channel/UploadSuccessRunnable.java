/*
 * Delivers a successful image upload to Flutter. When run, it answers the callback's result with a
 * map holding errorCode 0 and the uploaded url. The callback and url are fixed at construction.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;
import java.util.Map;

class UploadSuccessRunnable implements Runnable {
    final ImageUploadChannel.UploadCallback callback;
    final String imageUrl;

    UploadSuccessRunnable(ImageUploadChannel.UploadCallback callback, String imageUrl) {
        this.callback = callback;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        LogUtil.logd("ACGFlutterUploaderChannel", "uploadImage onSuccess, url=" + imageUrl);
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("errorCode", 0);
        resultMap.put("url", imageUrl);
        callback.result.success(resultMap);
    }
}
