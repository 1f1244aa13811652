/*
 * Sets up the shared download queue and feeds it requests. The constructor initialises the factory
 * with a config that uses HttpNetConnection and DownloadRetryPolicy. Each call to download builds
 * a request with a DownloadRequestListener and adds it to the queue. The private cache directory
 * is looked up on the first download and stored in cachePath. The listener reads cachePath to
 * decide whether to copy the result, and clearCache deletes that directory. The static helpers
 * copy and delete files for both paths.
 */
package com.alibaba.cloudgame.plugin.downloader;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.calbetra.agileplugin.net.Downloader;
import com.taobao.downloader.api.DLFactory;
import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloaderHelper {
    private static final String TAG = "CGDownloaderHelper";
    Context mContext;
    String cachePath;
    private final String cacheDirName = "acgdownload";

    public DownloaderHelper(Context context) {
        if (null != context) {
            if (context.getApplicationContext() != null) {
                try {
                    // Initialisation runs only when both the context and its application context
                    // are non-null. Any failure is printed and swallowed, so mContext is still set
                    // and later downloads go to the factory in whatever state it is in.
                    DLFactory.getInstance().init(context, buildQueueConfig());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        mContext = context;
    }

    private QueueConfig buildQueueConfig() {
        return new QueueConfig.Build().setAllowStop(false).setAutoResumeLimitReq(true).setNetworkConnection(HttpNetConnection.class)
                .setNetwork(Request.Network.MOBILE).setRetryPolicy(new DownloadRetryPolicy(this)).build();
    }

    private String getCacheDirPath(Context context) {
        try {
            // Context.getDir creates the named private directory if needed. Any exception gives
            // null, and download then falls back to the caller's saveDir.
            File baseCacheDir = context.getDir(cacheDirName, Context.MODE_PRIVATE);
            File finalCacheDir = new File(baseCacheDir, "");
            if (!finalCacheDir.exists()) {
                finalCacheDir.mkdir();
            }
            return finalCacheDir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            return file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void download(String url, String saveDir, String fileName, Downloader.DownloadListener listener) {
        // The lookup repeats on each call while cachePath is empty, so a failed first lookup is
        // tried again on the next download.
        if (TextUtils.isEmpty(cachePath)) {
            cachePath = getCacheDirPath(mContext);
        }
        // The stored name depends only on the URL, so repeated requests for one URL use the same
        // cached file name whatever fileName the caller gives.
        String md5Name =  Md5Util.computeMD5(url) + ".apk";
        Request request = new Request.Build().setUrl(url).setUseCache(false)
                .setPriority(Request.Priority.IMMEDIATE).setName(md5Name).setCachePath(TextUtils.isEmpty(cachePath) ? saveDir : cachePath).setNetwork(Request.Network.MOBILE)
                .setListener(new DownloadRequestListener(this, url, listener,saveDir,fileName)).build();
        DLFactory.getInstance().getRequestQueue().add(request);
    }

    public void clearCache(){
        // Nothing is deleted before the first download has set cachePath, or when the lookup
        // failed.
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }
        deleteDirectory(cachePath);
    }

    /**
     * Deletes recursively, depth first. It returns false when dir is missing or not a directory,
     * or when any child fails to delete; it stops at the first failure and leaves the directory
     * itself in place.
     */
    public static  boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) dir = dir + File.separator;
        File dirFile = new File(dir);

        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;

        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles gives null on an I/O error; that case is treated as empty, and the final
        // delete then decides the result.
        if(files != null){
            for (int i = 0; i < files.length; i++) {
                //删除子文件
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) break;
                }
                //删除子目录
                else if (files[i].isDirectory()) {
                    flag = deleteDirectory(files[i].getAbsolutePath());
                    if (!flag) break;
                }
            }
        }

        if (!flag) {
            LogUtil.e(TAG, "删除目录失败！");
            return false;
        }

        // 删除当前目录
        if (dirFile.delete()) {
            LogUtil.e(TAG, "删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks and returns 0 on success or -1 if opening, reading or writing
     * throws. FileOutputStream creates or truncates toFile. Both streams are closed in finally,
     * and a failed close is only printed, so it does not change the return value.
     */
    public static int copyFile(String fromFile, String toFile) {
        FileInputStream from = null;
        FileOutputStream to = null;
        try {
            from = new FileInputStream(fromFile);
            to = new FileOutputStream(toFile);

            byte bt[] = new byte[1024];
            int c;
            while ((c = from.read(bt)) > 0) {
                to.write(bt, 0, c);
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "copySdcardFile: toFile " + toFile + " ex  " + ex.getMessage());
            return -1;
        } finally {
            if (from != null) {
                try {
                    from.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (to != null) {
                try {
                    to.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }
}
