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

    MediaScanListener(AlbumChannel albumChannel2, String str, MethodChannel.Result result2) {
        this.albumChannel = albumChannel2;
        this.fileUrl = str;
        this.result = result2;
    }

    /**
     * A null uri means the scanner did not index the file. Both outcomes go through
     * result.success, so Flutter tells them apart by the method field.
     */
    public void onScanCompleted(String str, Uri uri) {
        JSONObject jSONObject = new JSONObject();
        String str2 = "savePictureFailed";
        if (uri != null) {
            str2 = "savePictureSuccess";
        }
        jSONObject.put("method", str2);
        jSONObject.put("fileUrl", this.fileUrl);
        // The scan callback arrives off the handler's thread, so the reply is posted rather than
        // sent here.
        this.albumChannel.handler.post(new SuccessReplyTask(this, jSONObject));
        LogUtil.logd("ACGAlbumFlutterPlugin", " onScanCompleted path : " + str + ", uri : " + uri + ", fileUrl:" + this.fileUrl);
    }
}
