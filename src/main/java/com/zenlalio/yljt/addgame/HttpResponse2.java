/*
 * Holds the immutable result of one request: status code, message and ResponseData body, assembled
 * through HttpResponseBuilder. The builder logs an error when the message or body is missing but
 * still builds. So the getters may return null, and an unset code reads 0.
 */
package com.zenlalio.yljt.addgame;

public class HttpResponse2 {
    final ResponseData body;
    final String message;
    final int code;

    public HttpResponse2(HttpResponseBuilder builder) {
        this.body=builder.body;
        this.message=builder.message;
        this.code=builder.code;
    }

    @Override
    public String toString() {
        return "Response{" +
                "body=" + body +
                ", message='" + message + '\'' +
                ", code=" + code +
                '}';
    }

    public ResponseData getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Setters return the builder so calls chain, and any field may be left unset.
     */
    static class HttpResponseBuilder{
        private ResponseData body;
        private String message;
        private int code;

        public HttpResponseBuilder setBody(ResponseData body) {
            this.body = body;
            return this;
        }

        public HttpResponseBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public HttpResponseBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public HttpResponse2 build(){
            // Missing values are only logged, never rejected, so cancel and error paths can build
            // partial responses such as code -1 with no body.
            if(message==null){
                Logger.logError("message  null");
            }
            if(body==null){
                Logger.logError("body  null");
            }
            return new HttpResponse2(this);
        }
    }
}
