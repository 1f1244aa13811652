/*
 * Generic Retrofit endpoints that take the whole relative path as a string, so one interface
 * serves every API name.
 */
package com.alibaba.cg.base.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface RetrofitApi {

    /**
     * Parameters are sent as a form-encoded body. encoded = true inserts a path like "a.b/x/y"
     * after the base URL without escaping its slashes.
     */
    @FormUrlEncoded
    @POST("{api}")
    Call<ResponseBody> postRequest(@Path(value = "api", encoded = true) String path,
                        @FieldMap Map<String, Object> param,
                        @HeaderMap Map<String, Object> headParam);

    /**
     * Same path handling as postRequest, but the parameters go into the query string instead of a
     * body.
     */
    @GET("{api}")
    Call<ResponseBody> getRequest(@Path(value = "api", encoded = true) String path,
                       @QueryMap Map<String, Object> param,
                       @HeaderMap Map<String, Object> headParam);
}
