package com.zenlalio.yljt.addgame;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Static helpers for building URL values and adjusting names.
 */
public class ValueSanitizer {

    private static final String TAG = "TransformationData";

    /**
     * URL 编码，设置默认值
     *
     * @param s
     * @return
     */
    public static String encode(String s) {
        return encode(s, "");
    }

    /**
     * @param s
     * @param defaultValue 设置默认值
     * @return
     */
    public static String encode(String s, String defaultValue) {
        // A null input is replaced by defaultValue. If both are null, the literal text "null" is
        // encoded, because null + "" gives "null".
        if (s == null) {
            if (defaultValue == null) {
                s = s + "";
            } else {
                s = defaultValue;
            }
        }
        String result = "";
        try {
            result = URLEncoder.encode(s, "UTF-8");
            // URLEncoder writes spaces as "+". Swapping them for "%20" is safe because a real "+"
            // was already encoded as "%2B". For example, "a b+c" becomes "a%20b%2Bc".
            result = result.replaceAll("\\+", "%20"); //Match RFC 3986
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * capitalizes  the first character.
     * Need to convert the string to a character array
     *
     * @param s
     * @return
     */
    public static String capitalize(String s) {
        // Expects a non-empty string that starts with a lowercase ASCII letter. For example,
        // "name" becomes "Name", since 'n' - 'a' + 'A' = 'N'.
        char[] arr = s.toCharArray();
        // Capitalize the first letter
        arr[0] = (char) (arr[0] - 'a' + 'A');
        Log.v(TAG, "capitalize:" + String.valueOf(arr));
        return String.valueOf(arr);

    }

}
