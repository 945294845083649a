/*
 * Gives code that has no Context of its own the application object and its resources, both
 * obtained through SixApplication.getApplication.
 */
package net.mirerex.sixs.utils;

import android.content.Context;
import android.content.res.Resources;

import net.mirerex.sixs.SixApplication;

/**
 * UI工具类：提供全局的上下文和资源
 */
public class UIUtils {

    /**
     * @return 应用的上下文
     */
    public static Context getContext() {
        return SixApplication.getApplication();
    }

    /**
     * @return 应用的资源
     */
    public static Resources getResource() {
        return getContext().getResources();
    }
}
