/*
 * Turns downloader callbacks into a result for a thread waiting on the shared lock. onFinished
 * records error -106 unless the file exists and its MD5 matches the expected value; onError wraps
 * the exception with the same code. Both then set finished under the lock and call notifyAll. The
 * error is assigned before the lock is taken, so a waiter that sees finished also sees it.
 */
package com.calbetra.agileplugin.apk;

import com.calbetra.agileplugin.net.Downloader.DownloadListener;
import com.calbetra.agileplugin.exception.AgilePluginException;

import java.io.File;

/**
 * 下载listener
 */
class FileDownloadListener implements DownloadListener {
    final PluginLoader.InstallTask installTask;
    final Object lock;

    FileDownloadListener(PluginLoader.InstallTask installTask, Object lock) {
        this.installTask = installTask;
        this.lock = lock;
    }

    @Override
    public void onFinished(File dest) {
        if(dest == null || !dest.exists() || !PluginLoader.verifyMd5(dest, installTask.pluginInfo.md5)) {
            installTask.error = new AgilePluginException(-106, "download file: " + installTask.url + " fail.");
        }
        synchronized (lock) {
            installTask.finished = true; // 下载安装结束
            lock.notifyAll();
        }
    }

    @Override
    public void onError(Exception e) {
        installTask.error = new AgilePluginException(-106, e);
        installTask.finished = true; // 下载安装结束
        synchronized (lock) {
            installTask.finished = true; // 下载安装结束
            lock.notifyAll();
        }
    }
}
