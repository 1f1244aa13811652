/*
 * Receives the callbacks of a DownloadProtocol download of an update APK. Each progress value goes
 * to the owning thread's progress notifier as a JSON string, and on finish the file goes to the
 * adapter for installation. The adapter's stopRequested flag is read on every progress call to
 * stop the download, and again on finish to skip installation.
 */
package com.alibaba.cg.boyu.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.service.download.DownloadListener;
import com.quatero.cloudgame.service.download.DownloadProtocol;
import com.quatero.cloudgame.widget.LogUtil;

import java.io.File;

class ProgressDownloadListener implements DownloadListener {

    /**
     * Last progress seen, kept only so a repeated value is not logged twice; it starts at 0, so a
     * first call with 0 is not logged.
     */
    private int mProgress;
    final VersionUpdateAdapter.MyThread thread;
    final DownloadProtocol downloadProtocol;

    ProgressDownloadListener(VersionUpdateAdapter.MyThread thread, DownloadProtocol downloadProtocol) {
        this.thread = thread;
        this.downloadProtocol = downloadProtocol;
    }

    @Override
    public void onStart() {
        LogUtil.logd("VersionUpdateAdapter", "onStart");

    }

    @Override
    public void onProgress(int progress) {
        if (mProgress != progress) {
            LogUtil.logd("VersionUpdateAdapter", "onProgress:" + progress);
        }
        mProgress = progress;

        // The notification is sent on every call, even for a repeated value; only the logging is
        // filtered.
        JSONObject json = new JSONObject();
        json.put("progress", progress);
        thread.mUpdateProgressNotify.onNotify(json.toJSONString());

        // Checked after notifying, so the progress that led to the stop is still reported;
        // stopDownload runs again on any further progress call while the flag stays set.
        if (thread.adapter.stopRequested) {
            LogUtil.loge("VersionUpdateAdapter", "stop update apk!");
            //暂停APK下载
            downloadProtocol.stopDownload();

        }
    }

    @Override
    public void onFinish(String s) {
        LogUtil.logd("VersionUpdateAdapter", "onFinish:" + s);
        if (thread.adapter.stopRequested) {
            LogUtil.loge("VersionUpdateAdapter", "finish by stop apk update");
            return;
        }

        if (thread.adapter.mContext == null)
            return;

        // 解决安卓8.0及以上的安装apk权限问题
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            if (!thread.adapter.mContext.getPackageManager().canRequestPackageInstalls()) {
                LogUtil.logd("VersionUpdateAdapter", "request ACTION_MANAGE_UNKNOWN_APP_SOURCES");
                Uri packageUri = Uri.parse("package:"+thread.adapter.mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                thread.adapter.mContext.startActivity(intent);
            }
        }

        //安装APK
        thread.adapter.installApk(new File(s));
    }

    /**
     * A failed download is only logged; the progress notifier receives nothing.
     */
    @Override
    public void onFail(String s) {
        LogUtil.loge("VersionUpdateAdapter", "onFail:" + s);
    }
}
