/*
 * Runs on AlbumChannel's handler thread, posted by MediaScanListener. It answers the
 * saveAlbumImage call with the reply JSON serialized to a string.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import com.alibaba.fastjson.JSONObject;

class SuccessReplyTask implements Runnable {
    final MediaScanListener scanListener;
    final JSONObject reply;

    SuccessReplyTask(MediaScanListener scanListener, JSONObject reply) {
        this.scanListener = scanListener;
        this.reply = reply;
    }

    public void run() {
        scanListener.result.success(this.reply.toJSONString());
    }
}
