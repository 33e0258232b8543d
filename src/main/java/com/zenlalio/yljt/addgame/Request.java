/*
 * Describes one HTTP request: its URL, method, headers and optional body. The Builder starts as
 * GET with an empty header map and checks headers and method/body pairs through HttpUtil as they
 * are set. build() requires a URL and fills in Content-Type, Connection and Charset headers before
 * the Request takes the Builder's fields.
 */
package com.zenlalio.yljt.addgame;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Request {


    final String url; //url

    final HttpMethod method; //请求方法

    final Map<String, String> headers;


    final RequestBody body; //请求内容体

    public Request(Builder builder) {
        this.method = builder.method;
        this.url = builder.url;
        // The Request keeps the Builder's map object itself, not a copy, so the two share header
        // state.
        this.headers = builder.headers;
        this.body = builder.body;
    }

    @Override
    public String toString() {
        return "Request{" +
                "method=" + method +
                ", url='" + url + '\'' +
                ", heads=" + headers +
                ", body=" + body +
                '}';
    }

    /**
     * http 请求方法
     */
    public enum HttpMethod{
        GET("GET"),

        POST("POST"),

        PUT("PUT"),

        DELETE("DELETE");

        public String value="";

        HttpMethod(String value) {
            this.value = value;
        }

        /**
         * A null method makes both hasBody and hasNoBody return false.
         */
        public static boolean hasBody(HttpMethod method){
            return POST.equals(method) || PUT.equals(method);
        }

        public static boolean hasNoBody(HttpMethod method){
            return GET.equals(method) || DELETE.equals(method);
        }
    }
    public static final class Builder{
        String url;

        HttpMethod method ;

        Map<String, String> headers;

        RequestBody body;

        public Builder() {
            // GET is the default, so build() without any method call yields a GET request.
            method = HttpMethod.GET;
            headers = new HashMap<>();
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String key,String value){
            HttpUtil.checkKeyValue(key,value);
            // A repeated key replaces the earlier value.
            headers.put(key,value);
            return this;
        }

        public Builder get(){
            // Passing null here clears any body set by an earlier call.
            method(HttpMethod.GET,null);
            return this;
        }

        public Builder post(RequestBody body){
            method(HttpMethod.POST,body);
            return this;
        }

        public Builder put(RequestBody body){
            method(HttpMethod.PUT,body);
            return this;
        }

        public Builder delete(RequestBody body){
            method(HttpMethod.DELETE,body);
            return this;
        }

        /**
         * 设置请求方法
         * @param method
         * @param body
         */
        public Builder method(HttpMethod method,RequestBody body){
            // The check runs before either field changes, so if it throws, the Builder keeps its
            // previous method and body.
            HttpUtil.checkMethod(method,body);
            this.method = method;
            this.body = body;
            return this;
        }
        //build实例
        public Request build(){
            // The URL is the only required field; building without one throws
            // IllegalStateException.
            if (url == null) throw new IllegalStateException("\u7481\u5757\u68f6url\u6d93\u5d88\u5158\u6d93\u8679\u2516");
            // A Content-Type taken from the body overwrites any header of that name added by hand,
            // whereas Connection and Charset are filled in only when absent.
            if (body != null && !TextUtils.isEmpty(body.contentType())){
                headers.put("Content-Type",body.contentType());
            }
            if (!headers.containsKey("Connection")){
                headers.put("Connection","Keep-Alive");
            }
            if (!headers.containsKey("Charset")){
                headers.put("Charset", "UTF-8");
            }
            return new Request(this);
        }




    }
}
