/*
 * Uploads one local file to the object store through a single shared OkHttpClient. uploadFile
 * checks the file and the endpoint property, then builds the object URL. It streams the file as a
 * PUT body, reporting progress to the callback, and enqueues the call. The outcome arrives later
 * through onSucess with that same URL, or through onFail.
 */
package com.quatero.cloudgame.album.oss;

import com.quatero.cloudgame.widget.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads images to the object store: the file is PUT to "<endpoint>/<object name>", and that URL is
 * the uploaded file's address. The endpoint is the system property "cloudgame.oss.endpoint".
 */
public class OssClientManager {
    private static final String TAG = "OssClientManager";
    public static final String ENDPOINT_PROPERTY = "cloudgame.oss.endpoint";

    private static final OssClientManager INSTANCE = new OssClientManager();

    private final OkHttpClient client = new OkHttpClient();

    public static OssClientManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers on a background thread. A missing file, no endpoint, a network error or a non-2xx
     * answer ends in onFail.
     */
    public void uploadFile(String path, final OSSClientCallBack callBack) {
        final File file = new File(path);
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (!file.isFile() || endpoint == null || endpoint.isEmpty()) {
            LogUtil.loge(TAG, "uploadFile failed, file=" + path + " endpoint=" + endpoint);
            callBack.onFail();
            return;
        }
        final String url = endpoint.replaceAll("/+$", "") + "/" + System.currentTimeMillis() + "_" + file.getName();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                // A known length lets OkHttp send the body with a Content-Length instead of
                // chunked.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    // Progress is reported after each chunk of at most 8192 bytes; a 20000-byte
                    // file reports 8192, 16384 and then 20000 of 20000.
                    while ((n = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        callBack.onProgress(sent, total);
                    }
                }
            }
        };
        // enqueue returns at once; both callbacks below run on OkHttp's threads, not on the
        // caller's.
        client.newCall(new Request.Builder().url(url).put(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.loge(TAG, "uploadFile failed, url=" + url + " e=" + e);
                callBack.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, so the response is closed first; the status code stays
                // readable, and isSuccessful means 200 to 299.
                response.close();
                if (response.isSuccessful()) {
                    callBack.onSucess(url);
                } else {
                    LogUtil.loge(TAG, "uploadFile failed, url=" + url + " code=" + response.code());
                    callBack.onFail();
                }
            }
        });
    }
}
