/*
 * Thin wrappers over Gson and org.json that print any parsing exception and return null (or an
 * empty string in getJsonString) instead of throwing, so every caller must check the result.
 */
package com.zenlalio.yljt.addgame;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonUtils {
    /**
     * Returns null, not an exception, when Gson fails to serialize the map.
     */
    public static String toJson2(Map<?, ?> map) {
        try {
            Gson gson = new Gson();
            return gson.toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Gson returns null for null or empty input, so null here means either no input or a parse
     * error.
     */
    public static <T> T fromJson2(String json, Class<T> c) {
        Gson gson = new Gson();
        try {
            T t = gson.fromJson(json, c);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the text as a JSON array and converts each element separately; null input or text
     * that is not an array (getAsJsonArray throws) gives null, and "[]" gives an empty list.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> c) {
        if (json == null)
            return null;
        List<T> array;
        try {
            array = new ArrayList<>();
            JsonParser parser = new JsonParser();
            JsonArray elements = parser.parse(json).getAsJsonArray();
            for (JsonElement element : elements) {
                Gson g = new Gson();
                T t = g.fromJson(element, c);
                array.add(t);
            }
            return array;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With Object as the value type, Gson reads JSON numbers as Double, so {"n":1} yields 1.0.
     */
    public static HashMap<String, Object> toHashMap(String json) {
        Gson gson = new Gson();
        Type map = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        try {
            HashMap<String, Object> t = gson.fromJson(json, map);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or empty json gives null; a key that is not even a substring of the text gives ""
     * without parsing. The substring test can pass on another key (key "id" inside "uid"), in
     * which case getString throws and "" is returned as well.
     */
    public static String getJsonString(String json, String key) {
        if (TextUtils.isEmpty(json))
            return null;

        if (!json.contains(key))
            return "";

        try {
            JSONObject o = new JSONObject(json);
            return o.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
