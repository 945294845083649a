/*
 * Converts dp to pixels for the current screen.
 */
package net.mirerex.sixs.utils;

import android.content.Context;

/**
 * 尺寸换算工具类
 */
public class DensityUtils {

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
        // px.
        return (int) (dp * density + 0.5f);
    }
}
