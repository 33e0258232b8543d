package com.zenlalio.yljt.addgame;

import android.content.Context;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 阻塞的GET请求（不要在主线程调用）：path相对AppConfig.apiUrl，答案用Gson解析，原文以path为key存入缓存；
 * 请求失败时读取该key的缓存
 */
public class HttpHelper {
    private static final HttpHelper instance = new HttpHelper();

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return instance;
    }

    public Object request(Context context, String path, Class<?> clazz) {
        try {
            Response<ResponseBody> response = RetrofitClient.getServiceApi().getData(path).execute();
            if (response.isSuccessful() && response.body() != null) {
                String json = response.body().string();
                Object data = GsonUtils.fromJson2(json, clazz);
                if (data != null) {
                    CacheStore.getInstance().put(context, path, json);
                    return data;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DataCache.getInstance().getObject(context, path, clazz);
    }
}
