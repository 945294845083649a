/*
 * Shows short toasts. showSafeTost may be called from any thread and moves the work to the main
 * looper. The two showToast overloads must be called on a thread that has a looper, normally the
 * main thread.
 */
package net.mirerex.sixs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 吐司工具类
 */
public class ToastUtils {

    /**
     * 在任意线程中显示吐司：不在主线程时转到主线程显示
     */
    public static void showSafeTost(final Context context, final String text) {
        // Comparing the current looper with the main one tells whether this is the main thread; a
        // plain worker thread has no looper, so myLooper gives null and the else branch runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, text);
        } else {
            // The toast appears only after the main thread runs the posted task, which can be
            // after this method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
        }
    }

    /**
     * 在主线程中显示吐司
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在主线程中显示字符串资源的吐司
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
