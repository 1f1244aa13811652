/*
 * Receives callbacks for one patch download queued by JsUpdater. It logs start, error and
 * progress, and on completion hands the downloaded file to JsUpdater.unzipPatch for extraction
 * into the app cache directory. Cancel and pause callbacks do nothing.
 */
package com.alibaba.cloudgame.patch;

import android.content.Context;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.taobao.downloader.inner.IEnLoaderListener;

final class JsDownloadListener implements IEnLoaderListener {
    final String url;
    final Context context;

    JsDownloadListener(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void onStart() {
        LogUtil.e("JSUpdateUtil", "hotPatchJs download onStart");
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        LogUtil.e("JSUpdateUtil", "onError:errorcode=" + errorCode + ",message=" + errorMsg);
    }

    @Override
    public void onCompleted(boolean b, long len, String path) {
        LogUtil.e("JSUpdateUtil", "hotPatchJs download onCompleted:" + path);
        // The boolean completion flag is not checked. Whatever path the downloader reports is
        // extracted in the background into the cache dir, the same directory the request saved it
        // in.
        JsUpdater.unzipPatch(path, context.getCacheDir().toString());
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void onPaused(boolean isRunning) {
    }

    @Override
    public void onProgress(long loadSize, long totalSize) {
        // The zero check avoids dividing by an unknown or empty total. The multiply is done in
        // long before dividing, so 512 of 2048 bytes gives 51200 / 2048 = 25.
        int percent = totalSize > 0 ? (int) (loadSize * 100 / totalSize) : 0;
        LogUtil.e("JSUpdateUtil", url + " onProgress = " + percent);
    }
}
