/*
 * Sends a string as the request body, encoded as UTF-8, with an empty content type. The builder
 * only holds the content until build passes the reference to the body.
 */
package com.zenlalio.yljt.addgame;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 以字符串方式提交
 *
 */

public class StringBody extends RequestBody{

    public static final int MAX_LENGTH = 1000;
    final String content;

    public StringBody(StringBodyBuilder builder) {
        this.content = builder.content;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {

        // Writes, flushes and closes the stream in finally, so the stream cannot be reused after
        // one body write.
        try {
            outputStream.write(content.getBytes("UTF-8"));
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    public String contentType() {
        // An empty string, not null, is reported as the content type.
        return "";
    }

    @Override
    public String toString() {
        // Includes the full content, however long it is.
        return "[contentType: "+contentType()+";content: "+content+"]";
    }

    public static class StringBodyBuilder{

        private String content;

        public StringBodyBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public StringBody build(){
                return new StringBody(this);
        }
    }
}
