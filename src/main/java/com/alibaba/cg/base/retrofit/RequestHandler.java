/*
 * Strategy type for sending an ApiRequest; RetrofitHttpService uses DefaultRequestHandler as its
 * implementation.
 */
package com.alibaba.cg.base.retrofit;

public abstract class RequestHandler {

    /*
     * 使用retrofit发起异步请求
     */
    public abstract void execute(ApiRequest request, RetryingCallback callback, RetrofitApi retrofitApi);
}
