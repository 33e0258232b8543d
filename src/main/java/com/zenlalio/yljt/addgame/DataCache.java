/*
 * Singleton that turns cached JSON strings into objects and lists through GsonUtils, reading from
 * two stores. The Context overloads try CacheStore first, copy any hit into CacheManager, and
 * otherwise fall back to CacheManager. The two-argument getObject reads CacheManager only.
 */
package com.zenlalio.yljt.addgame;

import android.content.Context;
import android.text.TextUtils;

import com.torsarix.nui.yhsuper.bean.NativeUserInfoBean;

import java.util.List;

public class DataCache {
    private static DataCache instance ;
    private DataCache(){

    }
    /**
     * Creates the single instance on first use. The second null check inside the class lock stops
     * two threads that both saw null from each constructing one.
     */
    public static DataCache getInstance(){
        if(instance == null){
            synchronized (DataCache.class){
                if(instance == null){
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }
    public <T> T getObject(Context context, String key, Class<T> clazz){
        String json = CacheStore.getInstance().get(context,key);
        if(TextUtils.isEmpty(json)){
            json = CacheManager.getInstance().get(key);
// CacheManager reads the same CacheStore, so an empty CacheStore means nothing is cached.
ToastUtils.show(context,"请检查网络连接");
            // After the toast, a value in CacheManager still yields an object; the caller gets
            // null only when both stores are empty.
            if(TextUtils.isEmpty(json)){
                return null;
            }else{
                return GsonUtils.fromJson2(json, clazz);
            }
        }else{
            // Copies the CacheStore value into CacheManager so that the CacheManager-only overload
            // can find it later.
            CacheManager.getInstance().put(key,json);
            return GsonUtils.fromJson2(json, clazz);
        }
    }
    public <T> T getObject(String key, Class<T> tClass) {
        String json = CacheManager.getInstance().get(key);
        if (TextUtils.isEmpty(json)) {
            // For NativeUserInfoBean an empty cache yields a fresh bean; every other type gets
            // null.
            if (tClass == NativeUserInfoBean.class) {
                return tClass.cast(new NativeUserInfoBean());
            }
            return null;
        }
        return  GsonUtils.fromJson2(json, tClass);
    }
    /**
     * Same lookup order as the Context getObject, without the toast, with the JSON parsed as a
     * list.
     */
    public <T> List<T> getList(Context context, String key, Class<T> clazz){
        String json = CacheStore.getInstance().get(context,key);
        if(TextUtils.isEmpty(json)){
            json = CacheManager.getInstance().get(key);
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                return GsonUtils.fromJsonList(json, clazz);
            }
        }else{
            CacheManager.getInstance().put(key,json);
            return GsonUtils.fromJsonList(json, clazz);
        }
    }
}
