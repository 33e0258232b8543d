/*
 * Encodes a string map as an application/x-www-form-urlencoded request body. FormBodyBuilder
 * collects pairs, either one at a time through add, which validates each pair, or as a whole map
 * through setParams. build hands the builder's map to FormBody by reference. writeTo then joins
 * the URL-encoded pairs, writes them as UTF-8 and closes the stream it was given.
 */
package com.zenlalio.yljt.addgame;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FormBody extends RequestBody {

    /**
     * Both builder methods check this limit: add rejects when the map already holds more than this
     * many entries, and setParams rejects when the given map does.
     */
    public static final int MAX_PARAMS = 1000;

    final Map<String, String> params;

    public FormBody(FormBodyBuilder builder) {
        // The builder's map is kept, not copied, so further add calls on the same builder also
        // change this body.
        this.params = builder.params;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {

        // The stream is closed in finally even when encoding or writing fails, so nothing more can
        // be written to it after this call.
        try {
            outputStream.write(encodeForm(params).getBytes("UTF-8"));
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Joins pairs as key=value with & between them, each side URL-encoded in UTF-8. For example,
     * {"q":"a b","n":"1"} gives "q=a+b&n=1" or "n=1&q=a+b", since the order follows the map's
     * iteration order.
     */
    private String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        final StringBuilder encoded = new StringBuilder();

        for (String key : params.keySet()) {
            // The separator goes before every pair except the first, which is detected by the
            // builder still being empty.
            if (!TextUtils.isEmpty(encoded)) {
                encoded.append("&");
            }

            encoded.append(URLEncoder.encode(key, "UTF-8"));
            encoded.append("=");
            encoded.append(URLEncoder.encode(params.get(key), "UTF-8"));
        }

        return encoded.toString();
    }

    @Override
    public String contentType() {

        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public static class FormBodyBuilder {

        private Map<String, String> params = new HashMap<String, String>();

        public FormBodyBuilder add(String key, String value) {

            if (params.size() > MAX_PARAMS) {
                throw new IndexOutOfBoundsException(" \u7487\u950b\u7730\u9359\u509b\u669f\u6769\u56e7\ue63f");
            }

            HttpUtil.checkKeyValue(key, value);

            params.put(key, value);
            return this;
        }

        public FormBodyBuilder setParams(Map<String, String> params) {
            if(params.size()>MAX_PARAMS){
                throw new IndexOutOfBoundsException(" \u7487\u950b\u7730\u9359\u509b\u669f\u6769\u56e7\ue63f");
            }
            this.params = params;
            return this;
        }


        public FormBody build() {
            return new FormBody(this);
        }
    }
}
