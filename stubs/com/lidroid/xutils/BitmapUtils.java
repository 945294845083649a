// Stand-in for xUtils 2's BitmapUtils (xUtils is not served by any registry here): loads an image
// from a url into an ImageView. Only what the app and BitmapHelper use.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片加载工具：在子线程下载图片，在主线程显示
 */
public class BitmapUtils {

    /**
     * @param context 应用的上下文
     */
    public BitmapUtils(Context context) {
    }

    /**
     * 显示url对应的图片。复用的ImageView只显示它最后一次请求的图片
     *
     * @param imageView 显示图片的控件
     * @param url       图片地址
     */
    public void display(final ImageView imageView, final String url) {
        imageView.setTag(url);
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new thread is started for every call and nothing is cached, unlike xUtils, whose
        // BitmapUtils loads through a thread pool and keeps memory and disk caches.
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && imageView.getTag() == url) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        }.start();
    }
}
