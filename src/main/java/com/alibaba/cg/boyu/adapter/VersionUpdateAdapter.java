/*
 * Checks a version endpoint for updates, then downloads and installs a new APK. checkUpdate reads
 * the installed version code, picks the production or prepub URL from EnvProtocol, and posts an
 * asynchronous request whose response goes to VersionCheckCallback. apkUpdate starts a MyThread
 * that clears earlier downloaded APKs and hands downloadUrl, a generated save path and a
 * ProgressDownloadListener to the registered DownloadProtocol. installApk then opens the system
 * installer on a downloaded file. init must be called first, since each of these steps uses
 * mContext.
 */
package com.alibaba.cg.boyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.download.DownloadProtocol;
import com.quatero.cloudgame.service.env.EnvProtocol;
import com.quatero.cloudgame.service.update.UpdateNotify;
import com.quatero.cloudgame.service.update.UpdateProgressNotify;
import com.quatero.cloudgame.service.update.VersionUpdateProtocol;
import com.quatero.cloudgame.widget.LogUtil;

import app.service.registry.ServiceRegistry;
import app.http.api.HttpService;
import app.http.model.HttpRequest;

import java.io.File;

public class VersionUpdateAdapter implements VersionUpdateProtocol {
    Context mContext;

    private final String TAG = "VersionUpdateAdapter";

    private final String prepubApiUrl = "https://prepub.gamehost.example/app/version/slot";

    private final String prodApiUrl = "https://gamehost.example/app/version/slot";

    /**
     * downloadUrl, latestVersion and needUpdate are read by MyThread and getNeedUpdate but no
     * method of this class assigns them. They must therefore be filled before apkUpdate; an empty
     * downloadUrl makes the thread log and return.
     */
    String downloadUrl = "";

    String latestVersion = "";

    boolean needUpdate = false;

    String localVersionCode = "";

    class MyThread extends Thread {
        UpdateProgressNotify mUpdateProgressNotify;
        final VersionUpdateAdapter adapter = VersionUpdateAdapter.this;

        public MyThread(UpdateProgressNotify updateProgressNotify) {
            this.mUpdateProgressNotify = updateProgressNotify;
        }

        @Override
        public void run() {
            DownloadProtocol downloadProtocol = QuateRoGameService.getService(DownloadProtocol.class);
            // getDownloadDir returns an empty string when init has not run, which ends the thread
            // here.
            String savePathDir = getDownloadDir();
            if (TextUtils.isEmpty(savePathDir)) {
                LogUtil.loge(TAG, "savePathDir is empty");
                return;
            }
            if (TextUtils.isEmpty(downloadUrl)) {
                LogUtil.loge(TAG, "downloadUrl is empty");
                return;
            }
            // Old APKs are removed before the new name is built, so the file about to be written
            // can never be among them.
            deleteOldApks(savePathDir);
            StringBuilder sb = new StringBuilder();
            sb.append(savePathDir);
            // The name takes the form boyu-<current millis>-<latestVersion>.apk, which
            // deleteOldApks matches on the next run.
            sb.append("boyu").append("-").append(System.currentTimeMillis()).append("-").append(latestVersion).append(".apk");
            String savePath = sb.toString();
            LogUtil.loge(TAG, "savePath:" + savePath + ", downloadUrl:" + downloadUrl);
            // Without a registered DownloadProtocol nothing is downloaded and the notifier is
            // never reached.
            if (downloadProtocol != null) {
                // The listener receives this thread, which carries mUpdateProgressNotify, along
                // with the protocol.
                downloadProtocol.download(downloadUrl, savePath, new ProgressDownloadListener(this, downloadProtocol));
            }

        }
    }

    /**
     * Cleared by each apkUpdate and set by stopAPKUpdate.
     */
    volatile boolean stopRequested = false;

    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void apkUpdate(UpdateProgressNotify updateProgressNotify) {
        this.stopRequested = false;
        // Each call starts a fresh thread, so two apkUpdate calls run two downloads.
        MyThread thread = new MyThread(updateProgressNotify);
        thread.start();
    }

    private void deleteOldApks(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                LogUtil.logd(TAG, "fileName:" + files[i].getName());
                // Any regular file whose name contains both "boyu" and "apk" matches, for example
                // "boyu-old.apk.part"; a failed delete is only logged.
                if (files[i].isFile() && files[i].exists() && files[i].getName().contains("boyu") && files[i].getName().contains("apk")) {
                    if (files[i].delete()) {
                        LogUtil.logd(TAG, files[i].getName() + "delete success");
                    } else {
                        LogUtil.logd(TAG, files[i].getName() + "delete fail");
                    }
                }
            }
        } else {
            // listFiles returns null when the directory does not exist yet, as happens before the
            // first download.
            LogUtil.logd(TAG, "files is null");
        }
    }

    private String getDownloadDir() {
        if (mContext == null) {
            return "";
        }
        StringBuilder pathBuilder = new StringBuilder();
        // getFilesDir一般为/data/data/packageName/files/ ，手机初始赋予app不需要任何权限，手机厂商赋予app任何权限都可读写
        pathBuilder.append(mContext.getFilesDir()).append(File.separator);
        // The result ends with a separator, as in <filesDir>/Download/, so MyThread can append the
        // file name directly.
        pathBuilder.append("Download").append(File.separator);
        return pathBuilder.toString();
    }

    @Override
    public void stopAPKUpdate() {
        LogUtil.logd(TAG, "stopAPKUpdate");
        stopRequested = true;
    }

    @Override
    public void checkUpdate(UpdateNotify mUpdateNotify) {
        try {
            // If the lookup fails, localVersionCode keeps its previous value, which starts as an
            // empty string.
            localVersionCode = String.valueOf(mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.logd(TAG, "localVersionCode:" + localVersionCode);
        int env = 0;
        EnvProtocol envProtocol = QuateRoGameService.getService(EnvProtocol.class);
        if (envProtocol != null) {
            // An env of 1 selects prepub; 0, which is the default when no EnvProtocol is
            // registered, and any other value select production.
            env = envProtocol.getEnv(mContext);
        }
        LogUtil.logd(TAG, "env:" + env);
        String apiName = prodApiUrl;
        if (env == 1) {
            apiName = prepubApiUrl;
        }
        // The system property boyu.update.url points the check at another server.
        apiName = System.getProperty("boyu.update.url", apiName);
        LogUtil.logd(TAG, "apiName:" + apiName);
        HttpService httpService = ServiceRegistry.getService(HttpService.class);
        if (httpService != null) {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.apiName = apiName;
            httpRequest.method = "POST";
            // The request is sent only when an HttpService is registered; otherwise mUpdateNotify
            // is never handed on.
            httpService.requestAsync(httpRequest, new VersionCheckCallback(this, mUpdateNotify));
        }
    }

    @Override
    public boolean getNeedUpdate() {
        return needUpdate;
    }

    final void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N, file URIs cannot be passed to other apps, so a FileProvider content URI
        // with a read grant is used. The authority <package>.fileprovider must match a provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //安全获取Uri --的方式
            Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (mContext != null) {
            mContext.startActivity(intent);
        }
    }
}
