package app.http.model;

/**
 * Passed to HttpService.requestAsync to receive its response.
 */
public interface HttpCallback {
    /**
     * 接口响应处理
     * @param response
     */
    void onResponse(HttpResponse response);
}
