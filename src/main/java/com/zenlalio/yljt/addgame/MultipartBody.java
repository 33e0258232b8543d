/*
 * Builds and writes a multipart/form-data request body. A Builder gathers text and file parts in
 * insertion order under one boundary, which contentType() advertises. writeTo frames each part
 * with a boundary line and lets the part write its own bytes, then ends with the closing boundary.
 * toString produces the same framing as text, rendering each part with its own toString.
 */
package com.zenlalio.yljt.addgame;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultipartBody extends RequestBody{
    public static final String TWO_HYPHENS = "--";
    /**
     * These markers are written with writeBytes, which keeps only the low byte of each char, so
     * the boundary must stay ASCII for the bytes to match contentType().
     */
    public static final String CRLF = "\r\n";  // 回车加换行

    final List<MultipartPart> parts;
    final String boundary;

    public MultipartBody(Builder builder) {
        parts = builder.parts;
        boundary = builder.boundary;
    }

    @Override
    public String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }
    // 每个part前写 --boundary 加回车换行，最后以 --boundary-- 加回车换行结束
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(outputStream);
            // With boundary "b" and two parts the output is: --b CRLF, part one, --b CRLF, part
            // two, then --b-- CRLF.
            for (MultipartPart part : parts) {
                out.writeBytes(TWO_HYPHENS);
                out.writeBytes(boundary);
                out.writeBytes(CRLF);
                part.writeTo(out);
            }
            out.writeBytes(TWO_HYPHENS);
            out.writeBytes(boundary);
            out.writeBytes(TWO_HYPHENS);
            out.writeBytes(CRLF);
            out.flush();
        } finally {
            // Both the wrapper and the caller's stream are closed, even when a write fails, so the
            // caller cannot append anything after the body.
            IoUtil.close(out);
            IoUtil.close(outputStream);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (MultipartPart part : parts) {
            result.append(TWO_HYPHENS).append(boundary).append(CRLF);
            result.append(part);
        }
        result.append(TWO_HYPHENS).append(boundary).append(TWO_HYPHENS)
                .append(CRLF);

        return result.toString();
    }

    /**
     * MultipartBody 对象的构造Build
     */
    public static class Builder{
        private String boundary; //分割线

        /**
         * A LinkedList keeps the parts in the order they were added, which is the order they are
         * written.
         */
        private List<MultipartPart> parts = new LinkedList<>();
        public Builder() {
            // The default boundary is a random 36-character UUID string, so each body gets a
            // different one.
            this(UUID.randomUUID().toString());
        }

        public Builder(String boundary) {
            this.boundary = boundary;
        }

        public Builder addFiles(Map<String,File> files, String fileType){
            // A null or empty map adds nothing, and every file in the map gets the same fileType.
            if (files == null || files.size() == 0) return this;
            for (Map.Entry<String, File> file : files.entrySet()) {
                addFile(fileType,file.getKey(),file.getValue());
            }
            return this;
        }

        public Builder addFile(String fileType,String partName,File fileToUpload){
            // An empty or null part name is only logged: the file is skipped and the chain carries
            // on.
            if (TextUtils.isEmpty(partName)){
                Logger.logError("part name isEmpty " + partName + "\t" + fileToUpload);
            }else {
                MultipartPart part = MultipartPart.ofFile(fileType,partName,fileToUpload);
                // ofFile can return null, and then nothing is added.
                if (part != null) parts.add(part);
            }
            return this;
        }

        public Builder addParts(Map<String,String> params){
            if (params == null || params.size() == 0) return this;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addPart(entry.getKey(),entry.getValue());
            }
            return this;
        }

        public Builder addPart(String key,String value){
            if (TextUtils.isEmpty(key)) {
                Logger.logError("part name isEmpty " + key + "\t" + value);
            } else {
                parts.add(MultipartPart.ofText(key, value));
            }
            return this;
        }

        public MultipartBody build(){
            // An empty body is still built; it then writes only the closing boundary line.
            if (parts.isEmpty())
                Logger.logError("MultipartBody part list == null");
            return new MultipartBody(this);
        }
    }
}
