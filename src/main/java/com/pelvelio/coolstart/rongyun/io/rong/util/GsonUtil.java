/*
 * Wraps one shared, default-configured Gson instance that every call reuses to turn JSON into
 * objects of a caller-given Type and back.
 */
package com.pelvelio.coolstart.rongyun.io.rong.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 的静态封装。类型由调用方用 TypeToken 给出，结果由调用方强转。
 * 目标类型为 Object 的 JSON 数字按 Gson 默认读成 Double。
 */
public class GsonUtil {

    private static Gson gson = new Gson();

    private GsonUtil() {
    }

    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }
}
