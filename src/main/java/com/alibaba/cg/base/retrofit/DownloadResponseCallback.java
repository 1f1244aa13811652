package com.alibaba.cg.base.retrofit;

import com.quatero.cloudgame.service.download.DownloadCallback;
import com.quatero.cloudgame.service.download.DownloadListener;
import com.quatero.cloudgame.service.download.DownloadResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes a streaming download to two receivers. A successful HTTP response goes to the
 * DownloadCallback, and an HTTP error or a transport failure goes to the DownloadListener.
 */
class DownloadResponseCallback implements Callback<ResponseBody> {
    final RetrofitHttpService outer;
    final DownloadCallback callback;
    final DownloadListener listener;

    DownloadResponseCallback(RetrofitHttpService outer, DownloadCallback callback, DownloadListener listener) {
        this.outer = outer;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // An HTTP error has no body to stream, so it is reported as a failure.
        if (!response.isSuccessful()) {
            listener.onFail("http code " + response.code());
            return;
        }
        DownloadResponse downloadResponse = new DownloadResponse();
        // The stream is passed on unread, so reading and closing it is left to the callback.
        downloadResponse.responseStream = response.body().byteStream();
        // OkHttp reports -1 here when the server sends no length.
        downloadResponse.totalLength = response.body().contentLength();
        callback.callBack(downloadResponse);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        listener.onFail(t.getMessage());
    }
}
