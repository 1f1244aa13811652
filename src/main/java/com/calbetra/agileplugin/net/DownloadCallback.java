/*
 * Writes an HTTP response body to a file and reports the outcome to a DownloadListener. onResponse
 * creates the target directory if needed and streams the body in 1 KB chunks. As it goes, it
 * updates the shared FileDownloader's progress percentage. onFinished gets the file only after
 * both streams are closed. On a read or write error the partial file is deleted and onError is
 * called instead. A null response and a request error both go to onError.
 */
package com.calbetra.agileplugin.net;

import android.util.Log;

import com.calbetra.agileplugin.apk.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class DownloadCallback implements Requester.ResponseCallback {

    final FileDownloader downloader;
    final String filePath;
    final String fileName;
    final Downloader.DownloadListener listener;

    DownloadCallback(FileDownloader downloader, String filePath,
                      String fileName, Downloader.DownloadListener listener) {
        this.downloader = downloader;
        this.filePath = filePath;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse response) {
        if (response != null) {
            File targetFile = null;
            int totalLength = response.getLength();
            int readLength = 0;
            File path = new File(filePath);
            if (!path.exists()) {
                path.mkdirs();
            }
            FileOutputStream os = null;
            InputStream in = null;
            try {
                targetFile = new File(path, fileName);
                in = response.getInputStream();
                os = new FileOutputStream(targetFile);
                byte[] bytes = new byte[1024];
                int b;
                while ((b = in.read(bytes)) != -1) {
                    os.write(bytes, 0, b);
                    readLength += b;
                    // Percent of totalLength read so far. The long multiply avoids int overflow
                    // once readLength passes about 21 MB; for example, 30,000,000 of 60,000,000
                    // bytes gives 50.
                    int progress = (int) (readLength * 100L / totalLength);
                    // Only a changed value is written to the shared downloader field.
                    if (progress != downloader.progress) {
                        downloader.progress = progress;
                    }
                }
                os.flush();
            } catch (Exception e) {
                Log.e(NetworkUtils.TAG, "onFinished error!", e);
                if (targetFile != null) {
                    targetFile.delete();
                    // Nulling the file keeps the code after finally from also calling onFinished.
                    targetFile = null;
                }
                listener.onError(e);
            } finally {
                IoUtils.close(in);
                IoUtils.close(os);
            }
            // Reached only after finally has closed the output stream, so the listener sees the
            // complete bytes.
            if (targetFile != null) {
                listener.onFinished(targetFile);
            }
        } else {
            Log.e(NetworkUtils.TAG, "onFinished response null!");
            listener.onError(new Exception("onFinished response null!"));
        }
    }

    @Override
    public void onError(Exception e) {
        Log.e(NetworkUtils.TAG, "onError: ", e);
        listener.onError(e);
    }
}
