/*
 * Wraps one shared Gson that also writes null fields, used to turn JSON text into objects or
 * lists. org.json reads a single top-level field. Malformed input is printed rather than thrown,
 * and the caller gets null or a list.
 */
package com.pelvelio.coolstart.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static Gson gson = null;

    static {
        //检查null属性
        gson = new GsonBuilder().serializeNulls().create();
    }

    private JsonUtil() {
    }

    public static <T> T parseObject(String json, Class<T> cls) {
        T t = null;
        //空字符串或空数组不解析
        if (TextUtils.equals(json, "") || TextUtils.equals(json, "[]")) {
            return null;
        }
        try {
            t = gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        List<T> lst = new ArrayList<>();
        // Elements are first parsed as generic JsonObjects and then mapped to cls one by one. If a
        // later element fails, the earlier ones stay in the returned list.
        Type type = new TypeToken<ArrayList<JsonObject>>() {}.getType();
        try {
            List<JsonObject> jsonObjs = gson.fromJson(json, type);
            //空字符串或null没有元素
            if (jsonObjs == null) {
                return lst;
            }
            for (JsonObject jsonObj : jsonObjs) {
                T t = gson.fromJson(jsonObj, cls);
                lst.add(t);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * 解析Json中的单个返回值，如result
     *
     * @param json
     * @param key
     */
    public static String parseNote(String json, String key) {
        String mReturnValue = null;
        // Null or empty json or key returns null without parsing.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key))
            return null;
        try {
            JSONObject jobject = new JSONObject(json);
            if (jobject.has(key)) {
                // getString returns non-string values such as numbers as text. A missing key
                // leaves the result null.
                mReturnValue = jobject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mReturnValue;
    }
}
