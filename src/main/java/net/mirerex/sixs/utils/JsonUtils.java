/*
 * Builds request bodies for HttpHelper and reads fields out of reply text. Each reader parses the
 * text again and turns a JSONException into a fixed fallback instead of throwing. The fallbacks
 * differ by method: null for the whole object, -1 for the status, the input itself for the
 * message, and "" for the token. Callers must check for the matching one.
 */
package net.mirerex.sixs.utils;

import net.mirerex.sixs.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类：拼接请求体，读取响应的header和body
 */
public class JsonUtils {

    /**
     * 按键值对拼接请求体
     *
     * @param keyValues 键1, 值1, 键2, 值2, ...（落单的最后一个键不放入）
     * @return 请求体
     */
    public static JSONObject makeJson(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Example: makeJson("a","1","b") stops at i=2 because 3 < 3 fails, giving {"a":"1"};
            // with no arguments the loop never runs and an empty object is returned.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 把响应文本解析成JSONObject（响应不加密，直接解析）
     *
     * @param result 响应文本
     * @return 解析结果，不是JSON时为null
     */
    public static JSONObject deEncryptJson(String result) {
        try {
            // Any text that is not one JSON object, a top-level array included, ends in the catch.
            return new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取响应header中的状态码
     *
     * @param result 响应文本
     * @return 状态码，读不到时为-1
     */
    public static int getHeadStatusCode(String result) {
        try {
            // Yields -1 when the header is missing or its status cannot be read as an int; a
            // numeric string such as "200" is accepted.
            return new JSONObject(result).getJSONObject(Config.KEY_HEADER)
                    .getInt(Config.KEY_STATUSCODE);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取响应header中的消息
     *
     * @param result 响应文本，也可以是一条普通的错误信息
     * @return 消息；不是JSON的文本原样返回
     */
    public static String getMsg(String result) {
        try {
            return new JSONObject(result).getJSONObject(Config.KEY_HEADER)
                    .getString(Config.KEY_MSG);
        } catch (JSONException e) {
            // No stack trace is printed here, because the caller may pass a plain error message
            // that is meant to be returned unchanged for display.
            return result;
        }
    }

    /**
     * 获取登录响应body中的token
     *
     * @param result 响应文本
     * @return token，读不到时为""
     */
    public static String getUserToken(String result) {
        try {
            return new JSONObject(result).getJSONObject(Config.KEY_BODY)
                    .getString(Config.KEY_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returned when the body or its token is missing, or when the text is not JSON at all.
            return "";
        }
    }
}
