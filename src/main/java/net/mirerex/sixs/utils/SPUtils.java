/*
 * Reads and writes settings in one private SharedPreferences file. Values are stored either as
 * booleans or as strings, and get picks the type from its default value. A key must therefore be
 * read back with a default of the same type it was written with.
 */
package net.mirerex.sixs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类：所有数据存放在同一个文件中
 */
public class SPUtils {

    private static final String FILE_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，布尔值按布尔值存放，其他按字符串存放
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Every other value is stored as text: an Integer 5 becomes "5", and null becomes the
            // string "null".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously before returning, so a following get in the same process
        // sees the value.
        editor.commit();
    }

    /**
     * 读取数据，按默认值的类型（布尔值或字符串）读取
     *
     * @return 保存的值，没有时为默认值
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else {
            // A default that is not a Boolean is cast to String, so an Integer default throws
            // ClassCastException; a null default is allowed and is returned when the key is
            // absent.
            return sp.getString(key, (String) defaultValue);
        }
    }

    /**
     * 移除某个键
     */
    public static void remove(Context context, String key) {
        // Removing a key that does not exist changes nothing.
        getSp(context).edit().remove(key).commit();
    }
}
