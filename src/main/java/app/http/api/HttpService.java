package app.http.api;

import android.content.Context;

import com.quatero.cloudgame.service.download.DownloadCallback;
import com.quatero.cloudgame.service.download.DownloadListener;

import app.http.model.HttpCallback;
import app.http.model.HttpRequest;
import app.http.model.HttpResponse;

/**
 * Two ways to send: requestAsync reports through the callback, while request blocks the calling
 * thread until a response is returned.
 */
public interface HttpService {
    /**
     * 初始化业务关键参数配置
     * @param context
     * @param appKey
     * @param ttid
     */
    void initHttpRequest(Context context, String appKey, String ttid);

    /**
     * 初始化业务关键参数配置
     * @param context
     * @param appKey
     * @param ttid
     * @param apiEnv
     */
    void initHttpRequest(Context context, String appKey, String ttid, String apiEnv);
    /**
     * 更新业务关键参数配置
     * @param context
     * @param ip
     * @param ttid
     * @param userId
     */
    void updateHttpInfo(Context context, String ip, String ttid, String userId);

    /**
     * 全局降级
     * @param degrade
     */
    void setGloabalHttpDegrade(boolean degrade);

    /**
     * 异步请求
     * @param request
     * @param callback
     */
    void requestAsync(HttpRequest request, HttpCallback callback);

    /**
     * 同步请求
     * @param request
     * @return
     */
    HttpResponse request(HttpRequest request);

    /**
     * 获取时间矫正值
     * @return
     */
    long getCorrectionTimeMillis();

    Context getHttpContext();

    /**
     * Takes both a DownloadCallback and a DownloadListener for the same url.
     */
    void download(String url, DownloadCallback callback, DownloadListener downloadListener);
}
