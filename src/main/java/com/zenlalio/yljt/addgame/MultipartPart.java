/*
 * Models one part of a multipart/form-data body, either a text field or a file, each able to write
 * its own headers and content to a DataOutputStream. The private constructor makes the static
 * factories ofText and ofFile the only way to create parts, and each returns an anonymous subclass
 * that captures its arguments. Headers come from HttpUtil helpers, and the parts write no boundary
 * lines themselves.
 */
package com.zenlalio.yljt.addgame;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class MultipartPart {
    private MultipartPart() {
    }

    /**
     * 该部分的 Content-Type，文本部分为 null
     */
    public abstract String contentType();

    /**
     * 该部分的 Content-Disposition 头
     */
    public abstract String contentDisposition();

    /**
     * A text part is laid out as the disposition line, an empty line, the content, then CRLF.
     */
    public static MultipartPart ofText(final String name, final String content) {
        return new MultipartPart() {
            @Override
            public String contentType() {
                return null;
            }

            @Override
            public String contentDisposition() {
                StringBuilder builder = new StringBuilder();
                builder.append(HttpUtil.buildNameHeader(name));
                return builder.toString();
            }

            @Override
            public void writeTo(DataOutputStream outputStream) throws IOException {
                // DataOutputStream.writeBytes writes one byte per char, keeping only the low eight
                // bits of each.
                outputStream.writeBytes(contentDisposition());
                outputStream.writeBytes(HttpUtil.CRLF);
                outputStream.writeBytes(content);
                outputStream.writeBytes(HttpUtil.CRLF);
            }

            @Override
            public String toString() {
                // Produces the same text that writeTo sends.
                return contentDisposition()
                        + HttpUtil.CRLF
                        + content
                        + HttpUtil.CRLF;
            }
        };
    }

    /**
     * Returns null after logging when file is null or does not exist, so callers must check the
     * result. contentType is used exactly as given.
     */
    public static MultipartPart ofFile(final String contentType, final String name, final File file) {
        if (file == null) {
            Logger.logError("file \u6d93\u8679\u2516");
            return null;
        }

        if (!file.exists()) {
            Logger.logError("file \u6d93\u5d85\u74e8\u9366\ufffd");
            return null;
        }

        return new MultipartPart() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public String contentDisposition() {
                StringBuilder builder = new StringBuilder();
                // buildFileHeader adds no Content-Type line; writeTo writes one itself below.
                builder.append(HttpUtil.buildFileHeader(name, file.getName()));
                return builder.toString();
            }

            @Override
            public void writeTo(DataOutputStream outputStream) throws IOException {
                // Layout is the disposition line with filename, a Content-Type line, an empty
                // line, the raw file bytes, then CRLF. The stream is flushed but left open.
                outputStream.writeBytes(contentDisposition());
                outputStream.writeBytes("Content-Type: ");
                outputStream.writeBytes(contentType());
                outputStream.writeBytes(HttpUtil.CRLF);
                outputStream.writeBytes(HttpUtil.CRLF);
                writeFile(outputStream, file);
                outputStream.writeBytes(HttpUtil.CRLF);
                outputStream.flush();
            }

            @Override
            public String toString() {
                // Puts the file name where writeTo puts the file's bytes, so the content itself
                // never appears here.
                return contentDisposition()
                        + "Content-Type: "
                        + contentType()
                        + HttpUtil.CRLF
                        + HttpUtil.CRLF
                        + file.getName()
                        + HttpUtil.CRLF;
            }

            // Copies the file in 2048-byte chunks and closes only the file input stream; the
            // target stream is left open.
            private void writeFile(OutputStream outputStream, File file) throws IOException {
                FileInputStream fileInputStream = null;

                try {
                    fileInputStream = new FileInputStream(file);
                    byte[] buffer = new byte[2048];
                    int read;
                    while ((read = fileInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, read);
                    }
                } finally {
                    IoUtil.close(fileInputStream);
                }
            }
        };
    }


    public abstract void writeTo(DataOutputStream outputStream) throws IOException;
}
