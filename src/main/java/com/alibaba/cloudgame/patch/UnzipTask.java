/*
 * Extracts one archive into a target directory on an AsyncTask worker thread, started by
 * JsUpdater.unzipPatch after a download completes. Failures are printed and logged but not passed
 * on, and the task produces no result.
 */
package com.alibaba.cloudgame.patch;

import android.os.AsyncTask;

import com.alibaba.cloudgame.base.utils.LogUtil;

final class UnzipTask extends AsyncTask {
    final String zipPath;
    final String targetDir;

    UnzipTask(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            ZipUtils.unzip(zipPath, targetDir);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("JSUpdateUtil", "unzip Error:" + e.toString());
        }
        return null;
    }
}
