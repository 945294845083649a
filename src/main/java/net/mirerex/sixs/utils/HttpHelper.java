/*
 * Sends one JSON POST per call and hands the reply text back on the main thread. sendPost starts a
 * new background thread. That thread wraps the caller's body with a header from makeRequest and
 * sends it through post to the address from getServerUrl. It then posts either the success or the
 * failure callback to a Handler bound to the main looper. An IOException from connecting, writing
 * or reading becomes the failure callback. The address is read on every request, so changing the
 * server.url system property affects the next call.
 */
package net.mirerex.sixs.utils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求工具类：把请求头和请求体拼成一个JSON，POST到服务器。
 * 请求在子线程中执行，两个回调都在主线程中执行。
 */
public class HttpHelper {

    /**
     * 请求成功的回调
     */
    public interface SuccessCallBack {
        void onSuccess(ResponseInfo<String> responseResult);
    }

    /**
     * 请求失败的回调
     */
    public interface FailureCallBack {
        void onFailure(HttpException e, String msg);
    }

    /**
     * 发送POST请求
     *
     * @param action          请求行为
     * @param body            请求体（JsonUtils.makeJson生成）
     * @param successCallBack 成功回调
     * @param failureCallBack 失败回调
     */
    public static void sendPost(final String action, final JSONObject body,
                                final SuccessCallBack successCallBack,
                                final FailureCallBack failureCallBack) {
        // The Handler is created on the calling thread but bound to the main looper, so both
        // callbacks run on the main thread no matter which thread called sendPost.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call gets its own thread and calls are not queued, so several requests can be in
        // flight at once and their callbacks may arrive in any order.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The address and the request text are both built on the background thread,
                    // just before the connection opens.
                    final String result = post(getServerUrl(), makeRequest(action, body));
                    // result is final so the posted Runnable can carry it to the main thread,
                    // where the callback reads it as ResponseInfo.result.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            successCallBack.onSuccess(new ResponseInfo<String>(result));
                        }
                    });
                } catch (IOException e) {
                    // Some IOExceptions carry no message; toString then gives at least the
                    // exception's class name, so msg is never null.
                    final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    // The same msg is passed both inside the HttpException and as the callback's
                    // second argument.
                    final HttpException error = new HttpException(msg, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            failureCallBack.onFailure(error, msg);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 服务器地址：系统属性server.url优先，否则Config.SERVER_URL
     */
    private static String getServerUrl() {
        // Read on every call, so a host or test can redirect requests at any time;
        // Config.SERVER_URL is used only while the property is unset.
        String url = System.getProperty("server.url");
        return url != null ? url : Config.SERVER_URL;
    }

    /**
     * 拼接请求：header(action, version, param_encry, return_encry) + body
     */
    private static String makeRequest(String action, JSONObject body) {
        // The result has two members, under Config.KEY_HEADER and Config.KEY_BODY; the header
        // holds the action, Config.VERSION_VALUE and the two encryption flags.
        JSONObject request = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put(Config.KEY_ACTION, action);
            header.put(Config.KEY_VERSION, Config.VERSION_VALUE);
            // Both flags are always "0", which is why JsonUtils parses replies as plain JSON.
            header.put(Config.KEY_IS_REQ_ENCRYPT, "0");
            header.put(Config.KEY_IS_RESP_ENCRYPT, "0");
            request.put(Config.KEY_HEADER, header);
            request.put(Config.KEY_BODY, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request.toString();
    }

    /**
     * 发送请求并读取响应文本
     */
    private static String post(String url, String request) throws IOException {
        // openConnection does not connect yet, so the settings below must all be applied before
        // getOutputStream starts the request.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading each get 10000 ms; a timeout is an IOException and therefore
            // ends in the failure callback.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(request.getBytes("UTF-8"));
            out.close();
            // For reply statuses of 400 and above, getInputStream throws an IOException, so such
            // replies reach the failure callback, not the success one.
            InputStream in = conn.getInputStream();
            // The whole reply is collected as bytes and decoded in one step, so a multi-byte
            // character split between reads stays intact.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtils.copy(in, bytes);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs on both the normal and the exception path.
            conn.disconnect();
        }
    }
}
