/*
 * Asks the server whether a newer app version exists, sending the installed version name from
 * getVersionNum through HttpHelper. Both checkUpdate variants share requestUpdate and
 * getNewAppUrl. The silent variant stores a download address it finds. The manual variant closes
 * the progress dialog, may show a toast, and hands the address to its callback. All callbacks run
 * on the main thread, because HttpHelper posts them there.
 */
package net.mirerex.sixs.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;

import org.json.JSONObject;

/**
 * 版本工具类：获取当前版本，向服务器检查是否有新版本
 */
public class VersionUtils {

    /**
     * 检查更新的回调
     */
    public interface OnSucess {
        /**
         * @param sourcePath 新版本的下载地址，已是最新版本时为""
         */
        void onSucess(String sourcePath);
    }

    /**
     * 启动时检查更新：有新版本时把下载地址存到"new_app_url"，由MainActivity读取并提示
     */
    public static void checkUpdate() {
        // Only a successful reply that carries an address changes anything here.
        requestUpdate(new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String url = getNewAppUrl(responseResult.result);
                if (!"".equals(url)) {
                    // An address stored earlier is kept when a later check reports no update,
                    // because only a non-empty url is written.
                    SPUtils.put(UIUtils.getContext(), "new_app_url", url);
                }
            }
        }, new HttpHelper.FailureCallBack() {
            // A failed silent check does nothing, not even a toast.
            @Override
            public void onFailure(HttpException e, String msg) {
            }
        });
    }

    /**
     * 手动检查更新（关于界面）：关闭"正在检查新版本..."对话框，
     * 已是最新版本时提示用户，然后把下载地址（或""）交给回调
     */
    public static void checkUpdate(final OnSucess onSucess) {
        requestUpdate(new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // Both callbacks close the progress dialog, so it closes whether the check
                // succeeds or fails.
                DialogUtils.dismissProcessDialog();
                String url = getNewAppUrl(responseResult.result);
                // An empty address covers both "already up to date" and a reply whose status was
                // not success, and both show the same toast.
                if ("".equals(url)) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource()
                            .getString(R.string.not_updated_yet));
                }
                // The callback also runs with "", so it has to handle the no-update case itself.
                onSucess.onSucess(url);
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                // On failure onSucess is never called; the user only sees the network-problem
                // toast.
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource()
                        .getString(R.string.net_problem));
            }
        });
    }

    /**
     * @return 当前应用的版本名，读不到时为Config.VERSION_VALUE
     */
    public static String getVersionNum() {
        Context context = UIUtils.getContext();
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when the manifest sets none, and then the
            // Config.VERSION_VALUE fallback below applies.
            if (versionName != null) {
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Config.VERSION_VALUE;
    }

    /**
     * 把当前版本名发给服务器（doupdateversion）
     */
    private static void requestUpdate(HttpHelper.SuccessCallBack successCallBack,
                                      HttpHelper.FailureCallBack failureCallBack) {
        // The body is a single pair: key Config.UPDATE_TYPE_VERSION with the installed version
        // name as its value.
        JSONObject requestJsonBody = JsonUtils.makeJson(Config.UPDATE_TYPE_VERSION,
                getVersionNum());
        HttpHelper.sendPost(Config.ACTION_UPDATE_VERSION, requestJsonBody,
                successCallBack, failureCallBack);
    }

    /**
     * 从响应中取新版本的下载地址：body.update为"1"时是body.url，否则为""
     */
    private static String getNewAppUrl(String result) {
        // Any status other than Config.STATUS_SUCCESS means no update, including the -1 returned
        // for unreadable text.
        if (JsonUtils.getHeadStatusCode(result) != Config.STATUS_SUCCESS) {
            return "";
        }
        JSONObject body = JsonUtils.deEncryptJson(result).optJSONObject(Config.KEY_BODY);
        // Only "1" counts; optString turns a missing key into "" and an integer 1 into "1".
        // Example: {"update":"1","url":"x"} gives "x", and {"update":"0"} gives "". An update of
        // "1" with no url also gives "", which callers treat as no update.
        if (body != null && "1".equals(body.optString("update"))) {
            return body.optString("url");
        }
        return "";
    }
}
