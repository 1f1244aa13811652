/*
 * Starts a hot-patch download and its extraction. checkUpdate builds the patch URL and passes it
 * to downloadPatch, which queues a request on the shared downloader with a JsDownloadListener
 * attached. When that download completes, the listener calls unzipPatch, which runs UnzipTask and
 * ZipUtils on AsyncTask's thread pool. Nothing here waits on either step, so checkUpdate returns
 * as soon as the request is queued.
 */
package com.alibaba.cloudgame.patch;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;
import com.taobao.downloader.api.DLFactory;
import com.taobao.downloader.api.Request;

public class JsUpdater {
    private static final String TAG = "JSUpdateUtil";

    /**
     * 检测js patch更新
     *
     * @param context 用于下载
     */
    public static void checkUpdate(Context context) {
        LogUtil.e(TAG, "begin update patch js");
        if (TextUtils.isEmpty("")) {
            LogUtil.e(TAG, "未配置jsUpdateVer");
            return;
        }
        String url = String.format("https://dev.cdn.example/cgsdk/cg-h5-sdk/%s/native-android/native.jpg", "");
        if (CGConfig.getInstance().getServiceClusterType().equals(CGServiceClusterType.CLUSTER_YUANJING)) {
            url = String.format("https://dev.cdn.example/cgsdk/cg-h5-sdk/%s/native-android/native.jpg", "");
        }
        LogUtil.e(TAG, "jsUpdateUrl:" + url);
        downloadPatch(context, url);
    }

    /**
     * Holds only the most recently started extraction. A new call replaces the reference without
     * cancelling an earlier task.
     */
    private static AsyncTask currentTask;

    static void unzipPatch(String filename, String extPath) {
        currentTask = new UnzipTask(filename, extPath);
        // THREAD_POOL_EXECUTOR lets extractions run in parallel instead of on AsyncTask's serial
        // default executor.
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Caching is off, so each check fetches the file again. The file is stored as temp.zip in the
     * cache dir, which is also where JsDownloadListener extracts it.
     */
    private static void downloadPatch(Context context, String urlStr) {
        Request request = new Request.Build().setUrl(urlStr)
                .setUseCache(false)
                .setPriority(Request.Priority.IMMEDIATE)
                .setName("temp.zip")
                .setCachePath(context.getCacheDir().toString())
                .setNetwork(Request.Network.MOBILE)
                .setListener(new JsDownloadListener(urlStr, context))
                .build();
        DLFactory.getInstance()
                .getRequestQueue().add(request);
    }
}
