/*
 * Runs on the worker thread that AlbumChannel starts for saveAlbumImage. It downloads the image,
 * then saves it, passing the original URL along so the eventual reply names the file.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import android.graphics.Bitmap;

import com.quatero.cloudgame.widget.ContextUtil;

import io.flutter.plugin.common.MethodChannel;

class SaveAlbumImageTask implements Runnable {
    final AlbumChannel albumChannel;
    final String url;
    final MethodChannel.Result result;

    SaveAlbumImageTask(AlbumChannel albumChannel, String url, MethodChannel.Result result) {
        this.albumChannel = albumChannel;
        this.url = url;
        this.result = result;
    }

    public void run() {
        Bitmap bitmap = this.albumChannel.downloadBitmap(this.url);
        this.albumChannel.saveImageToAlbum(ContextUtil.getContext(), bitmap, this.result, this.url);
    }
}
