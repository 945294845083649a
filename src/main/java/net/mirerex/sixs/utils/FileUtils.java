/*
 * Small file helpers. The express company names are stored as one JSON string in a private
 * preferences file. A download copies a URL to a path on a new thread and reports success on the
 * main thread. installApp hands the saved apk to the system installer.
 */
package net.mirerex.sixs.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 文件工具类：快递公司列表的缓存、文件下载和apk安装
 */
public class FileUtils {

    /**
     * 下载成功的回调
     */
    public interface OnDownSuccess {
        void onSuccess();
    }

    /**
     * 快递公司列表的缓存：门店的数据，不属于登录用户，单独存放，退出登录时不清除
     */
    private static final String EXPRESS_FILE = "express";

    /**
     * 保存快递公司名称列表（JSON文本，例如["A","B"]）
     */
    public static void saveExpress(Context context, String expressJson) {
        // The same name serves as the preferences file and the key; commit writes synchronously,
        // and its result is ignored.
        context.getSharedPreferences(EXPRESS_FILE, Context.MODE_PRIVATE).edit()
                .putString(EXPRESS_FILE, expressJson).commit();
    }

    /**
     * 读取保存的快递公司名称列表
     *
     * @return JSON文本，没有缓存时为""
     */
    public static String getExpressJson(Context context) {
        return context.getSharedPreferences(EXPRESS_FILE, Context.MODE_PRIVATE)
                .getString(EXPRESS_FILE, "");
    }

    /**
     * 在子线程中下载文件并保存到path，成功后在主线程中回调
     *
     * @param url       下载地址
     * @param path      保存路径
     * @param onSuccess 下载成功的回调
     */
    public static void downLoadFile(final String url, final String path,
                                    final OnDownSuccess onSuccess) {
        // Built on the main looper, so the success callback runs on the UI thread whatever thread
        // calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(path);
                    copy(in, out);
                    out.close();
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess();
                        }
                    });
                } catch (IOException e) {
                    // A failed download only prints the trace; onSuccess is never called, so
                    // callers get no signal.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 启动系统安装界面安装apk
     *
     * @param path apk的路径
     */
    public static void installApp(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        // Needed when the context is not an Activity, since starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Only the len bytes each read returns are written, so a short last read is not padded;
        // neither stream is closed here.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
