/*
 * Downloads files through the downloader library's shared request queue, set up with
 * CGNetConnection as its transport, a 20-second timeout policy and a single retry. Each download
 * first lands in an app-private cache directory, named by the MD5 of its URL plus ".apk". It is
 * then copied to targetPath/targetName, and the caller's DownloadListener gets that file or an
 * ErrorResponse. The constructor must run before download because it initializes the queue
 * factory, and mFilePath, filled on the first download, is what deleteDir later removes.
 */
package com.alibaba.cloudgame.cgplugin.base.download;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.base.network.ErrorResponse;
import com.alibaba.cloudgame.cgplugin.utils.EnvironmentUtils;
import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.calbetra.agileplugin.net.Downloader;
import com.taobao.downloader.api.DLFactory;
import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.inner.IEnLoaderListener;
import com.taobao.downloader.inner.IRetryPolicy;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CGDownloaderHelper {
    private final String FILE_DIR = "acgdownload";
    private static final String TAG = "QW.Plugin";
    /**
     * Cache directory resolved on the first download; null or empty means the cache goes straight
     * into the caller's targetPath and no copy is made.
     */
    private String mFilePath;
    Context mContext;

    public CGDownloaderHelper(Context context) {
        DLFactory.getInstance().init(context, getQueueConfig());
        mContext = context;
    }

    /**
     * Copies with a 1 KB buffer and returns 0 on success or -1 if opening, reading or writing
     * throws. The destination is created or truncated by FileOutputStream, and the loop ends when
     * read returns -1 at end of file.
     */
    private int copySdcardFile(String fromFile, String toFile) {
        try (InputStream fosfrom = new FileInputStream(fromFile);
             OutputStream fosto = new FileOutputStream(toFile)) {
            byte[] bt = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0) {
                fosto.write(bt, 0, c); //将内容写到新文件当中
            }
            fosfrom.close();
            fosto.close();
            return 0;
        } catch (Exception ex) {
            LogUtil.printError(ex);
            return -1;
        }
    }

    /**
     * Deletes depth-first and stops at the first file or subdirectory that cannot be removed; in
     * that case the directory itself is kept and false is returned. A path that does not exist or
     * is not a directory also gives false. If listFiles returns null, the children are skipped and
     * only the directory itself is deleted.
     */
    private boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                } else if (files[i].isDirectory()) {
                    flag = deleteDirectory(files[i]
                            .getAbsolutePath());
                    if (!flag) {
                        break;
                    }
                }
            }
        }
        if (!flag) {
            LogUtil.e("删除目录失败！");
            return false;
        }
        if (dirFile.delete()) {
            LogUtil.e("删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }
    }

    private boolean deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            return file.delete();
        } catch (Exception e) {
            LogUtil.printError(e);
        }
        return false;
    }

    /**
     * Context.getDir creates the private directory if needed, so mkdir is only a backstop; any
     * exception yields null, which sends download into its no-copy path.
     */
    private String getFilesDir(Context context) {
        try {
            File storageRoot = new File(context.getDir(FILE_DIR, Context.MODE_PRIVATE), "");
            if (!storageRoot.exists())
                storageRoot.mkdir();

            return storageRoot.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.printError(e);
        }

        return null;
    }

    /**
     * Each queued request gets a retry count of 1 and 20,000 ms connect and read timeouts, and the
     * queue makes its connections from the CGNetConnection class.
     */
    private QueueConfig getQueueConfig() {
        QueueConfig config = new QueueConfig.Build()
                .setAllowStop(false)
                .setAutoResumeLimitReq(true)
                .setNetworkConnection(CGNetConnection.class)
                .setNetwork(Request.Network.MOBILE)
                .setRetryPolicy(new IRetryPolicy() {
                    @Override
                    public int getRetryCount() {
                        return 1;
                    }

                    @Override
                    public int getConnectTimeout() {
                        return 20000;
                    }

                    @Override
                    public int getReadTimeout() {
                        return 20000;
                    }
                })
                .build();
        return config;
    }

    /**
     * Builds a per-version package URL by turning the dots in the app version name into
     * underscores, so version "2.5.1" gives a name ending in "scan-plugin_2_5_1.apk".
     */
    private static String getScanDownloadUrl() {
        String appVer = EnvironmentUtils.getAppVersionName();
        String scanUrl = "https://plugin-cdn.example/plugin/scan-plugin_" + appVer.replaceAll("\\.", "_") + ".apk";
        return scanUrl;
    }

    /**
     * Does nothing until a download has resolved mFilePath, and removes the whole cache directory,
     * including files from earlier downloads.
     */
    public void deleteDir() {
        if (TextUtils.isEmpty(mFilePath)) {
            return;
        }
        deleteDirectory(mFilePath);
    }

    /**
     * Same as the five-argument form with isBackupUrl false.
     */
    public void download(final String url, final String targetPath, final String targetName, final Downloader.DownloadListener finishCallback) {
        download(url, targetPath, targetName, false, finishCallback);
    }

    public void download(final String url, final String targetPath, final String targetName, final boolean isBackupUrl, final Downloader.DownloadListener finishCallback) {
        if (TextUtils.isEmpty(mFilePath)) {
            mFilePath = getFilesDir(mContext);
        }
        LogUtil.d("CGDownloaderHelper url =" + url + "\n targetPath=" + targetPath + "\ntargetName=" + targetName + ",mFilePath=" + mFilePath + " isBackupUrl=" + isBackupUrl);

        // Naming the cache file by the URL's MD5 gives each URL a fixed cache name, so repeat
        // downloads of one URL write to the same file, while setUseCache(false) keeps the library
        // from serving an earlier copy.
        String md5String = Md5Util.computeMD5(url) + ".apk";
        Request request = new Request.Build()
                .setUrl(url)
                .setUseCache(false)
                .setPriority(Request.Priority.IMMEDIATE)
                .setName(md5String)
                .setCachePath(TextUtils.isEmpty(mFilePath) ? targetPath : mFilePath)
                .setNetwork(Request.Network.MOBILE)
                .setListener(new IEnLoaderListener() {
                    @Override
                    public void onStart() {
                        LogUtil.d("CGDownloaderHelper " + " onStart");
                    }

                    @Override
                    public void onCompleted(boolean fromCache, long length, String path) {
                        // With no callback the downloaded file is also never copied to targetPath.
                        if (finishCallback == null) {
                            return;
                        }

                        LogUtil.d("CGDownloaderHelper onCompleted:");
                        if (TextUtils.isEmpty(mFilePath)) {
                            finishCallback.onFinished(new File(path));
                            return;
                        }
                        LogUtil.e("onCompleted:" + "startcopy");
                        // The finished cache file is copied to the target; a failed copy is
                        // reported as error code -1 with "copy failed", and no file is handed
                        // over.
                        int copyResult = copySdcardFile(path, targetPath + File.separator + targetName);
                        LogUtil.e("onCompleted:" + "endcopy");
                        if (copyResult != 0) {
                            finishCallback.onError(new ErrorResponse(copyResult, "copy failed"));
                            return;
                        }
                        File targetFile = new File(targetPath + File.separator + targetName);
                        //debug下载
                        if (!isBackupUrl && targetPath.contains("scansdk") && url.contains("appdownload.alicdn.com")) {
                        }
                        //debug备用下载
                        if (isBackupUrl && targetPath.contains("scansdk")) {
                        }
                        finishCallback.onFinished(new File(targetPath + File.separator + targetName));
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        LogUtil.e("CGDownloaderHelper " + " onError:" + "errorcode=" + errorCode + ",message=" + message);
                        LogUtil.e("----not use backup");
                        if (finishCallback != null) {
                            finishCallback.onError(new ErrorResponse(errorCode, message));
                        }
                    }

                    @Override
                    public void onPaused(boolean aBoolean) {
                    }

                    @Override
                    public void onProgress(long uploadedLength, long totalLength) {
                    }

                    @Override
                    public void onCanceled() {
                        // A cancelled download is reported as error code -55 with
                        // "downloadCancel", so callers see cancellation only through onError.
                        if (finishCallback != null) {
                            finishCallback.onError(new ErrorResponse(-55, "downloadCancel"));
                        }
                    }
                })
                .build();

        // The request is queued on the shared queue built in the constructor; every result comes
        // back later through the listener above.
        DLFactory.getInstance().getRequestQueue().add(request);
    }
}
