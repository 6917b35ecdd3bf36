/*
 * Lazily builds one shared OkHttpClient and one Retrofit on top of it. Both getters are
 * synchronized, so concurrent first calls still create a single instance. Every request passes
 * through an interceptor that lets InterfaceCacheManger add cache headers before sending and
 * rework the response afterwards.
 */
package com.jalnoren.utils.downloadutils;

import com.jalnoren.app.App;
import com.jalnoren.utils.downloadutils.interfacecache.InterfaceCacheManger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 应用共用的 OkHttpClient 和 Retrofit，请求都经过接口缓存
 */
public class HttpClient {
    private static OkHttpClient client;
    private static Retrofit retrofit;

    public static synchronized OkHttpClient get() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            InterfaceCacheManger cache = InterfaceCacheManger.get();
                            // The order matters: setCacheHeader changes the request before proceed
                            // sends it, and disposeResponse handles the network result, so callers
                            // see the response as the cache produced it.
                            return cache.disposeResponse(chain.proceed(cache.setCacheHeader(chain.request())));
                        }
                    })
                    .build();
        }
        return client;
    }

    public static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(App.getMetaData().getString("api_url"))
                    .client(get())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
