package com.zenlalio.yljt.addgame;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit service of the app server, based at AppConfig.apiUrl with Gson answers.
 * Callbacks of enqueued calls run on the main thread, where the callers touch their views.
 */
public class RetrofitClient {
    private static ApiService serviceApi;

    public static synchronized ApiService getServiceApi() {
        if (serviceApi == null) {
            serviceApi = new Retrofit.Builder()
                    .baseUrl(AppConfig.apiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(ApiService.class);
        }
        return serviceApi;
    }
}
