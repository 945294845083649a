/*
 * Keeps at most one loading dialog in a static field. Showing a new one first dismisses the old,
 * and dismissing always clears the field, so isShowing reports only on the latest dialog.
 */
package net.mirerex.sixs.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.mirerex.sixs.R;

/**
 * 进度对话框工具类：同一时间只有一个进度对话框
 */
public class DialogUtils {

    private static Dialog mDialog;

    /**
     * 显示进度对话框
     *
     * @param context 所在的Activity
     * @param msg     提示文字
     */
    public static void showProcessDialog(Context context, String msg) {
        // Closing first stops an earlier dialog from staying on screen with no reference left to
        // dismiss it.
        dismissProcessDialog();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_loading);
        ((TextView) mDialog.findViewById(R.id.tv_loading)).setText(msg);
        mDialog.show();
    }

    /**
     * 关闭进度对话框
     */
    public static void dismissProcessDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * @return 进度对话框是否正在显示
     */
    public static boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
