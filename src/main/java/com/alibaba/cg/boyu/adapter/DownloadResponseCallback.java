/*
 * Writes a download response stream to savePath and reports start, progress, finish or failure to
 * the DownloadListener. Before writing each chunk it checks the owning DownloadAdapter's stopped
 * flag, so stopDownload ends the copy between reads.
 */
package com.alibaba.cg.boyu.adapter;

import com.quatero.cloudgame.service.download.DownloadCallback;
import com.quatero.cloudgame.service.download.DownloadListener;
import com.quatero.cloudgame.service.download.DownloadResponse;
import com.quatero.cloudgame.widget.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class DownloadResponseCallback implements DownloadCallback {
    final DownloadAdapter downloadAdapter;
    final DownloadListener listener;
    final String savePath;

    DownloadResponseCallback(DownloadAdapter downloadAdapter, DownloadListener listener, String savePath) {
        this.downloadAdapter = downloadAdapter;
        this.listener = listener;
        this.savePath = savePath;
    }

    @Override
    public void callBack(DownloadResponse response) {
        InputStream input = response.responseStream;
        long totalCount = response.totalLength;
        BufferedOutputStream output = null;
        listener.onStart();
        File file = new File(savePath);
        //如果文件不存在，则新建文件
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                // On failure the listener gets onFail and the input is closed here, because the
                // try-finally below is never reached.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                listener.onFail("createNewFile IOException");
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
        try {
            // FileOutputStream without append truncates an existing file, so a leftover file at
            // savePath is overwritten.
            output = new BufferedOutputStream(new FileOutputStream(file));
            byte data[] = new byte[8192];
            float total = 0;
            int count;
            while ((count = input.read(data, 0, 8192)) != -1) {
                // A stop returns without calling onFinish or onFail; the finally block still
                // closes both streams.
                if (downloadAdapter.stopped) {
                    LogUtil.loge("DownloadAdapter", "stop download task!");
                    return;
                }
                // total is a float, so total * 100 cannot overflow on large files; for example,
                // 4096 of 16384 bytes gives onProgress(25).
                total += count;
                //publishing the progress....
                output.write(data, 0, count);
                // With an unknown or zero length no progress is reported, which also avoids a
                // division by zero.
                if (totalCount > 0) {
                    listener.onProgress((int) (total * 100 / totalCount));
                }
            }
            // Flushing before onFinish pushes the buffered bytes to the file before the listener
            // receives its path.
            output.flush();
            listener.onFinish(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFail("IOException:" + e.getMessage());
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
