/*
 * Provides static helpers shared by the request classes: argument checks for form pairs and for
 * method/body combinations, Content-Disposition header text for multipart parts, and a URL builder
 * that appends a query string from a map. The query helpers chain together: appendQuery fixes up
 * the base with appendSlash and appendQuerySeparator, then writes each entry through appendParam,
 * which flattens arrays via toList.
 */
package com.zenlalio.yljt.addgame;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    /**
     * This line terminator is used after multipart header lines and around part content.
     */
    public static final String CRLF = "\r\n";
    public static final String CONTENT_DISPOSITION_PREFIX = "Content-Disposition: form-data; ";

    /**
     * Rejects null or empty keys and values; every case, including the empty ones, throws
     * NullPointerException.
     */
    public static void checkKeyValue(String key, String value) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        if (key.isEmpty()) {
            throw new NullPointerException("key is empty");
        }

        if (value == null) {
            throw new NullPointerException("value == null");
        }

        if (value.isEmpty()) {
            throw new NullPointerException("value is empty");
        }

    }

    /**
     * Enforces that the method and the presence of a body agree, using HttpMethod.hasNoBody and
     * hasBody. A method for which both return false accepts either.
     */
    public static void checkMethod(Request.HttpMethod method, RequestBody body) {
        if (method == null) {
            throw new NullPointerException("method == null");
        }

        if (body != null && Request.HttpMethod.hasNoBody(method)) {
            throw new IllegalStateException("\u93c2\u89c4\u7876" + method + "\u6d93\u5d88\u5158\u93c8\u590e\ue1ec\u59f9\u5099\u7d8b");
        }

        if (body == null && Request.HttpMethod.hasBody(method)) {
            throw new IllegalStateException("\u93c2\u89c4\u7876" + method + "\u8e47\u5474\u300f\u93c8\u590e\ue1ec\u59f9\u5099\u7d8b");
        }


    }

    /**
     * File parts get no Content-Type line here; MultipartPart.ofFile writes its own.
     */
    public static String buildFileHeader(String name, String filename) {
        return buildPartHeader(name, filename, null);
    }


    /**
     * For example, name "f", filename "a.png" and type "image/png" give Content-Disposition:
     * form-data; name="f"; filename="a.png" plus CRLF, then Content-Type: image/png plus CRLF. A
     * null or empty type drops the second line. Names are inserted without escaping.
     */
    public static String buildPartHeader(String name, String filename, String contentType) {
        StringBuilder builder = new StringBuilder();

        builder.append(CONTENT_DISPOSITION_PREFIX);
        builder.append("name=");
        builder.append("\"");
        builder.append(name);
        builder.append("\"");
        builder.append(";");
        builder.append(" ");
        builder.append("filename=");
        builder.append("\"");
        builder.append(filename);
        builder.append("\"");
        builder.append(CRLF);

        if (!TextUtils.isEmpty(contentType)) {
            builder.append("Content-Type: " + contentType + "\r\n");
        }

        return builder.toString();
    }


    /**
     * Builds the disposition line for a plain field, with no filename. For example, "x" gives
     * Content-Disposition: form-data; name="x" followed by CRLF.
     */
    public static String buildNameHeader(String fileName) {

        return "Content-Disposition: form-data; name=" + "\"" + fileName + "\"" + HttpUtil.CRLF;
    }

    public static byte[] toUtf8Bytes(String data) throws UnsupportedEncodingException {
        return data.getBytes("UTF-8");
    }


    private static StringBuilder appendSlash(String base, StringBuilder url) {
        int firstColon = base.indexOf(':');
        if ((firstColon + 2) == base.lastIndexOf('/')) {
            url.append('/');
        }
        return url;
    }

    private static StringBuilder appendQuerySeparator(String base, StringBuilder url) {
        int queryStart = base.indexOf('?');
        int end = url.length() - 1;
        if (queryStart == -1) {
            url.append('?');
        } else if (queryStart < end && base.charAt(end) != '&') {
            url.append('&');
        }
        return url;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> toList(Object array) {
        if (array instanceof Object[]) {
            return Arrays.asList((Object[]) array);
        }

        List<Object> list = new ArrayList<Object>();
        if (array instanceof int[]) {
            for (int i : (int[]) array) {
                list.add(i);
            }
        } else if (array instanceof boolean[]) {
            for (boolean i : (boolean[]) array) {
                list.add(i);
            }
        } else if (array instanceof long[]) {
            for (long i : (long[]) array) {
                list.add(i);
            }
        } else if (array instanceof float[]) {
            for (float i : (float[]) array) {
                list.add(i);
            }
        } else if (array instanceof double[]) {
            for (double i : (double[]) array) {
                list.add(i);
            }
        } else if (array instanceof short[]) {
            for (short i : (short[]) array) {
                list.add(i);
            }
        } else if (array instanceof byte[]) {
            for (byte i : (byte[]) array) {
                list.add(i);
            }
        } else if (array instanceof char[]) {
            for (char i : (char[]) array) {
                list.add(i);
            }
        }

        return list;
    }

    /**
     * Writes one key=value pair, or, for arrays and other Iterables, one key[]=element pair per
     * element joined by &. For example, key "ids" with int[]{1, 2} gives "ids[]=1&ids[]=2". A null
     * value or element leaves the part after '=' empty. Values are appended via toString and are
     * not URL-encoded.
     */
    private static StringBuilder appendParam(Object key, Object value, StringBuilder builder) {
        if (value != null && value.getClass().isArray()) {
            value = toList(value);
        }

        if (value instanceof Iterable) {
            for (Iterator<?> iterator = ((Iterable<?>) value).iterator(); iterator.hasNext(); ) {
                builder.append(key).append("[]").append("=");
                Object element = iterator.next();
                if (element != null) {
                    builder.append(element);
                }
                if (iterator.hasNext()) {
                    builder.append("&");
                }
            }
        } else {
            builder.append(key).append("=");
            if (value != null) {
                builder.append(value);
            }
        }
        return builder;
    }

    public static String appendQuery(CharSequence base, Map<?, ?> params) {
        String baseString = base.toString();
        if (params == null || params.isEmpty()) {
            return baseString;
        }

        StringBuilder url = new StringBuilder(baseString);
        appendSlash(baseString, url);
        appendQuerySeparator(baseString, url);

        Iterator<? extends Map.Entry<?, ?>> iterator = params.entrySet().iterator();
        // The first entry is written without a leading &, the rest with one, so no stray separator
        // appears; the order follows the map's iteration order.
        Map.Entry<?, ?> entry = iterator.next();
        appendParam(entry.getKey().toString(), entry.getValue(), url);

        while (iterator.hasNext()) {
            url.append('&');
            entry = iterator.next();
            appendParam(entry.getKey().toString(), entry.getValue(), url);
        }
        return url.toString();
    }
}
