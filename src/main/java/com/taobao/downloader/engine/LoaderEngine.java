package com.taobao.downloader.engine;

import android.text.TextUtils;

import com.taobao.downloader.api.Request;
import com.taobao.downloader.impl.DefaultNetConnection;
import com.taobao.downloader.impl.Response;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.inner.IRetryPolicy;
import com.taobao.downloader.util.DLog;
import com.taobao.downloader.util.LoaderUtil;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Downloads one request on the calling worker thread. The bytes go to cachePath/name + TEMP_SUFFIX
 * first, which a later run resumes with a Range header, and become cachePath/name once size and
 * md5 check out.
 */
public class LoaderEngine {
    private static final String TAG = "LoaderEngine";

    public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
    /**
     * Used when neither the request nor the queue config has a retry policy.
     */
    private static final int DEFAULT_RETRY_COUNT = 1;
    private static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Error codes of the engine. An HTTP status other than 200/206 is reported as its own code.
     */
    public static final int ERROR_PARAM = -101;
    private static final int ERROR_IO = -102;
    private static final int ERROR_SIZE = -103;
    private static final int ERROR_MD5 = -104;

    private static final String TEMP_SUFFIX = ".download";

    private static final int LOADED = 1, FAILED = 0, STOPPED = -1;

    /**
     * Tries up to 1 + retry count times and stops when the request is paused or canceled, then
     * sets COMPLETED or FAILED (a pause or cancel stays) and lets the request notify its listener.
     * The decision and the finish happen under the request's lock, so a stop and resume that come
     * in while the file is loading just let it go on.
     */
    public static void load(Request request) {
        if (request.listener != null) {
            request.listener.onStart();
        }
        IRetryPolicy policy = request.retryPolicy;
        int retryCount = policy == null ? DEFAULT_RETRY_COUNT : policy.getRetryCount();
        request.getResponse().fromCache = false;
        boolean done = false;
        int failures = 0;
        while (true) {
            synchronized (request) {
                if (done) {
                    request.setStatus(Request.Status.COMPLETED);
                } else if (!request.checkIsPauseOrCancel() && failures > retryCount) {
                    request.setStatus(Request.Status.FAILED);
                }
                if (request.getStatus() != Request.Status.STARTED) {
                    request.finish();
                    return;
                }
            }
            if (failures > 0) {
                DLog.i(TAG, "retry", request.getSeq(), "times", failures, "lastError", request.getResponse().errorCode);
            }
            int result = loadOnce(request, policy);
            if (result == LOADED) {
                done = true;
            } else if (result == FAILED) {
                failures++;
            }
        }
    }

    private static int loadOnce(Request request, IRetryPolicy policy) {
        File dir = new File(request.cachePath);
        File target = new File(dir, request.name);
        File temp = new File(dir, request.name + TEMP_SUFFIX);
        INetConnection connection = null;
        OutputStream out = null;
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            long offset = request.isSupportRange() && temp.exists() ? temp.length() : 0;
            connection = request.netConnection != null ? request.netConnection.newInstance() : new DefaultNetConnection();
            connection.openConnection(request.method == null ? Request.Method.GET.name() : request.method.name(), request.url,
                    policy == null ? DEFAULT_TIMEOUT : policy.getConnectTimeout(),
                    policy == null ? DEFAULT_TIMEOUT : policy.getReadTimeout(), request.followRedirects);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (offset > 0) {
                connection.addRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (request.method == Request.Method.POST) {
                connection.setBody(request.bodyContentType, request.body);
            }
            connection.connect();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                // A refused range, too, makes the next try start from the beginning.
                temp.delete();
                return fail(request, code, "http code " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file, whatever was asked.
                offset = 0;
            }
            long total = -1;
            String contentLength = connection.getHeaderField("Content-Length");
            if (!TextUtils.isEmpty(contentLength)) {
                total = Long.parseLong(contentLength.trim()) + offset;
            }
            DLog.d(TAG, "loading", request.getSeq(), "code", code, "offset", offset, "total", total);

            out = new FileOutputStream(temp, offset > 0);
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            long current = offset;
            int lastPercent = -1;
            int n;
            while ((n = connection.read(buffer)) != -1) {
                if (request.checkIsPauseOrCancel()) {
                    // A pause keeps the part for a resume, a cancel drops it.
                    if (request.getStatus() == Request.Status.CANCELED) {
                        LoaderUtil.close(out);
                        temp.delete();
                    }
                    return STOPPED;
                }
                out.write(buffer, 0, n);
                current += n;
                // Reported once per whole percent, so large files do not flood the listener.
                if (total > 0 && request.listener != null) {
                    int percent = (int) (current * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        request.listener.onProgress(current, total);
                    }
                }
            }
            LoaderUtil.close(out);
            out = null;

            if ((total >= 0 && current != total) || (request.size > 0 && current != request.size)) {
                temp.delete();
                return fail(request, ERROR_SIZE, "size " + current + " expected " + (request.size > 0 ? request.size : total));
            }
            if (!TextUtils.isEmpty(request.md5) && !request.md5.equalsIgnoreCase(Md5Util.computeFileMD5(temp))) {
                temp.delete();
                return fail(request, ERROR_MD5, "md5 mismatch");
            }
            if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
                return fail(request, ERROR_IO, "rename to " + target + " failed");
            }
            return LOADED;
        } catch (Throwable e) {
            DLog.w(TAG, "loadOnce", request.getSeq(), e);
            return fail(request, ERROR_IO, e.toString());
        } finally {
            LoaderUtil.close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static int fail(Request request, int errorCode, String errorMsg) {
        DLog.w(TAG, "fail", request.getSeq(), "code", errorCode, "msg", errorMsg);
        Response response = request.getResponse();
        response.errorCode = errorCode;
        response.errorMsg = errorMsg;
        return FAILED;
    }
}
