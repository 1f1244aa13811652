/*
 * Supplies RetrofitApi proxies built from one lazily created Retrofit with a scalars converter.
 * The first call builds the base OkHttpClient and applies the TLS 1.2 adjustments for older
 * Android versions. Derived clients from newBuilder keep sharing that client's connection pool and
 * dispatcher while differing only in call timeout.
 */
package com.alibaba.cg.base.retrofit;

import android.os.Build;

import com.quatero.cloudgame.widget.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Description: Retrofit提供器
 **/
public class RetrofitProvider {

    private static final String TAG = "i";

    private static final long DEFAULT_TIMEOUT_MILLIS = 5000;
    /**
     * volatile so the double-checked initialization in getApiService publishes a fully built
     * instance to other threads.
     */
    private static volatile Retrofit retrofit;

    /**
     * Only API 16 up to 21 (below LOLLIPOP_MR1) are changed: sockets are wrapped so TLS 1.2 is
     * enabled on each one. The spec list still allows COMPATIBLE_TLS and cleartext connections. An
     * exception is only printed, and steps done before it stay on the builder.
     */
    public static OkHttpClient.Builder enableTls(OkHttpClient.Builder builder) {
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion >= Build.VERSION_CODES.JELLY_BEAN
                && osVersion < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the platform's default key managers, trust managers and
                // random source.
                sslContext.init(null, null, null);
                SSLSocketFactory sslSocketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
                builder.sslSocketFactory(sslSocketFactory);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder;
    }


    public static RetrofitApi getApiService(long timeoutMillis) {
        // 0 means no timeout was given and maps to 5000 ms; any other value is used as given.
        if (timeoutMillis == 0) {
            timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
        }
        LogUtil.loge(TAG, "callTimeout :" + timeoutMillis);

        // Later calls reuse this instance and derive a client with their own timeout from it.
        if (retrofit == null) {
            LogUtil.loge(TAG, "init retrofit");
            synchronized (Retrofit.class) {
                if (retrofit == null) {
                    // The first caller's timeout is stored in the base client, but the client
                    // derived below overrides it for every proxy, this one included.
                    OkHttpClient.Builder httpClientBuilder =
                            new OkHttpClient.Builder()
                                    .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
                    //适配TLS1.2
                    RetrofitProvider.enableTls(httpClientBuilder);
                    OkHttpClient httpClient = httpClientBuilder.build();

                    retrofit = new Retrofit.Builder()
                            .client(httpClient)
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .baseUrl("https://gateway.example/stsconfig/")
                            .build();
                }
            }

        } else {
            LogUtil.loge(TAG, "Dynamic change call timeout");
        }
        // Each proxy gets a client derived from the shared one, carrying its own call timeout.
        OkHttpClient client = ((OkHttpClient) retrofit.callFactory()).newBuilder()
                .callTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        return retrofit.newBuilder().client(client).build().create(RetrofitApi.class);
    }
}
