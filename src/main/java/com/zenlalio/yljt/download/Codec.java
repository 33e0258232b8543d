package com.zenlalio.yljt.download;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the device data sent to the server: UTF-8 text as Base64.
 */
public class Codec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
