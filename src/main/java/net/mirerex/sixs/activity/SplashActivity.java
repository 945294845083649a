/*
 * Splash screen that, on create, starts fetching the courier name list into the file cache and
 * starts an update check. After PAUSE_TIME milliseconds it opens the next screen and finishes. The
 * next screen is the guide when the first-start flag is set (it defaults to true), login when no
 * token is stored, and the main screen otherwise. The saved courier list is the JSON array that
 * the order detail screen later reads back as a List<String>.
 */
package net.mirerex.sixs.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.utils.FileUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;
import net.mirerex.sixs.utils.VersionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * 启动页停留的时间
	 */
	public static final int PAUSE_TIME = 1000;

	private boolean isFirstStart;

	/**
	 * 标识首次启动
	 */
	public static final String FIRST_START = "is_first_start";
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initData();
		// The token is read once at creation, before the delay, while the first-start flag is read
		// only when the delay fires.
		final String token = (String) SPUtils.get(UIUtils.getContext(),
				"token", "");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Left with Back during the delay: open nothing.
				if (isFinishing()) {
					return;
				}
				// A missing key counts as a first start. This class only reads the flag.
				isFirstStart = (Boolean) SPUtils.get(SplashActivity.this,
						FIRST_START, true);
				if (isFirstStart) {
					// 设置并跳转到引导页
					intent = new Intent(SplashActivity.this,
							GuideActivity.class);
				} else if (TextUtils.isEmpty(token)) {
					intent = new Intent(SplashActivity.this,
							LoginActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, MainActivity.class);
				}
				startActivity(intent);
				// Finishing keeps the splash screen out of the back stack of the screen it opened.
				finish();
			}
		}, PAUSE_TIME);

	}

	private void initData() {
		// 请求快递名称列表
		getDeliveryList();
		VersionUtils.checkUpdate();
	}

	/**
	 * Broadcasts the launcher's install-shortcut intent with duplicate set to false, a name and
	 * the launcher icon. Tapping the shortcut fires doWhat.
	 */
	private void createShortcut() {
		Intent intent = new Intent();
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");// 发广播添加快捷图标
		intent.putExtra("duplicate", false);
		// 指定快捷图标执行的动作
		Intent doWhat = new Intent();
		doWhat.setAction("aaa.bbb.ccc");
		doWhat.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, doWhat);
		// 快捷图标的名字
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "E车联");
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher));

		// 发送广播，通知系统创建一个快捷图表
		sendBroadcast(intent);
	}

	/**
	 * 获取快递列表
	 */
	private void getDeliveryList() {
		JSONObject makeJson = JsonUtils.makeJson("");
		HttpHelper.sendPost("shipping", makeJson, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				JSONObject deEncryptJson = JsonUtils
						.deEncryptJson(responseResult.result);
				// The cached value is the body.name array re-serialised as JSON text. A missing
				// body or name field, a non-success status or a network failure all leave the
				// previous cache untouched.
				if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
					try {
						String namesJson = deEncryptJson.getJSONObject("body")
								.getJSONArray("name").toString();
						FileUtils.saveExpress(SplashActivity.this, namesJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				ToastUtils.showSafeTost(
						UIUtils.getContext(),
						UIUtils.getResource().getString(
								R.string.net_problem));

			}
		});
	}

}
