/*
 * Holds timeout and retry settings for issuing calls. A Builder collects the values, build()
 * snapshots them into an immutable Config, and newCall pairs that same Config with each Request in
 * a new RealCall.
 */
package com.zenlalio.yljt.addgame;

public class HttpClient{

    private Config config;

    public HttpClient(Builder builder) {
        // The values are copied here, so changing the Builder after build() does not affect this
        // client.
        config = new Config(builder);
    }

    public RealCall newCall(Request request){
        // Every call made by this client shares one Config, while each Request gets its own
        // RealCall.
        return new RealCall(config,request);
    }

    /**
     * HttpClient 构造实例
     */
    public static final class Builder{
        /**
         * Each timeout defaults to 15000 and retry defaults to on when no setter is called.
         */
        private int connectTimeout = 15*1000; //连接超时
        private int readTimeout = 15*1000;  //读取超时
        private int writeTimeout = 15*1000;  //写入超时

        private boolean retryOnFailure = true;

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setWriteTimeout(int writeTimeout) {
            this.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setRetryOnFailure(boolean retryOnFailure) {
            this.retryOnFailure = retryOnFailure;
            return this;
        }

        //构建httpClient
        public HttpClient build(){
            return new HttpClient(this);
        }

    }

    static class Config{

        final int connectTimeout;

        final int readTimeout;

        final int writeTimeout;

        final boolean retryOnFailure;

        public Config(Builder builder) {
            this.connectTimeout = builder.connectTimeout;
            this.readTimeout = builder.readTimeout;
            this.writeTimeout = builder.writeTimeout;
            this.retryOnFailure = builder.retryOnFailure;
        }
    }
}
