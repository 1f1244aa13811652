/*
 * Receives the media scanner's completion for an image written by AlbumChannel.saveImageToAlbum.
 * It builds the reply for the pending saveAlbumImage call and posts it through the channel's
 * handler.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.widget.LogUtil;

import io.flutter.plugin.common.MethodChannel;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final AlbumChannel albumChannel;
    final String fileUrl;
    final MethodChannel.Result result;

    MediaScanListener(AlbumChannel albumChannel, String fileUrl, MethodChannel.Result result) {
        this.albumChannel = albumChannel;
        this.fileUrl = fileUrl;
        this.result = result;
    }

    public void onScanCompleted(String path, Uri uri) {
        JSONObject reply = new JSONObject();
        String method = "savePictureFailed";
        // The scanner hands back a content URI only when indexing succeeded, so a null URI reports
        // savePictureFailed.
        if (uri != null) {
            method = "savePictureSuccess";
        }
        reply.put("method", method);
        reply.put("fileUrl", this.fileUrl);
        // Both outcomes go out as a successful Result carrying a JSON string; Flutter tells them
        // apart by the method field.
        this.albumChannel.handler.post(new SuccessReplyTask(this, reply));
        LogUtil.logd("ACGAlbumFlutterPlugin", " onScanCompleted path : " + path + ", uri : " + uri + ", fileUrl:" + this.fileUrl);
    }
}
