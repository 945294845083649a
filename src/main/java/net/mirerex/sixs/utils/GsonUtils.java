/*
 * Parses JSON text into an instance of the given class, using a new Gson object on each call.
 */
package net.mirerex.sixs.utils;

import com.google.gson.Gson;

/**
 * Gson工具类
 */
public class GsonUtils {

    /**
     * 把JSON文本解析成指定类型的对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
