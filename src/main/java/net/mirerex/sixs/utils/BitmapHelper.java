/*
 * Lazily creates one BitmapUtils on UIUtils.getContext() and returns that same instance to every
 * later caller.
 */
package net.mirerex.sixs.utils;

import com.lidroid.xutils.BitmapUtils;

/**
 * 提供全局共用的BitmapUtils
 */
public class BitmapHelper {

    private static BitmapUtils mBitmapUtils;

    /**
     * @return 共用的BitmapUtils，第一次调用时创建
     */
    public static BitmapUtils getBitmapUtils() {
        if (mBitmapUtils == null) {
            mBitmapUtils = new BitmapUtils(UIUtils.getContext());
        }
        return mBitmapUtils;
    }
}
