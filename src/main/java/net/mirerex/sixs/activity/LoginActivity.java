/*
 * Collects an account and password, checks that both are non-empty, and posts them as JSON to the
 * "login" endpoint. On a success status it stores the token and username in preferences, reads
 * four homepage status strings from the decrypted reply and hands them to the main screen. The
 * four status fields are filled by getHomepageStatus and read by startMainActivity, and the
 * success callback calls them in that order. A launch with the flag_exit extra prefills the
 * account field.
 */
package net.mirerex.sixs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.NetUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText mAccount, mPsw;
	private Button mSubmit;
	private TextView mErrorMsg;
	private Intent mIntent;
	/**
	 * Filled by getHomepageStatus from the login reply and read only by startMainActivity when it
	 * builds the intent for the main screen.
	 */
	private String driveStatue;
	private String insuranceStatue;
	private String orderStatue;
	private String upkeepStatue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Must run after initView because it writes into mAccount; when flag_exit is "1" only the
	 * account is prefilled and the password field stays empty.
	 */
	private void initData() {
		mIntent = getIntent();
		if ("1".equals(mIntent.getStringExtra("flag_exit"))) {
			mAccount.setText(mIntent.getStringExtra("user_name_info"));
		}
	}

	private void initView() {
		setContentView(R.layout.activity_login);
		mAccount = (EditText) findViewById(R.id.et_manage_account);
		mPsw = (EditText) findViewById(R.id.et_manage_pwd);
		mErrorMsg = (TextView) findViewById(R.id.error_message);
		mSubmit = (Button) findViewById(R.id.btn_login);

		// Typing into either field clears the error text, so an earlier "empty" warning disappears
		// once the user enters something; clearing a field again does not bring the warning back.
		mAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mErrorMsg.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mErrorMsg.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed text is checked so whitespace-only input counts as empty; login receives
				// the raw text and trims it again when building the request JSON.
				if (TextUtils.isEmpty(mAccount.getText().toString().trim())
						|| TextUtils.isEmpty(mPsw.getText().toString().trim())) {
					mErrorMsg.setText("账号或密码不能为空");
				} else {
					login(mAccount.getText().toString(), mPsw.getText()
							.toString());
				}
			}
		});
	}

	protected void login(String userName, String psw) {
		// With no connection only a toast is shown and no dialog is opened, so no callback has
		// anything to dismiss.
		if (!NetUtils.isConnected(UIUtils.getContext())) {
			ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
					.getResource().getString(R.string.net_problem));
		} else {
			// The dialog stays up until a callback closes it: success always dismisses it, while
			// failure dismisses it and shows the toast only if it is still showing.
			DialogUtils.showProcessDialog(this, "登陆中...");

			JSONObject requestJsonBody = JsonUtils.makeJson("username",
					userName.trim(), "password", psw.trim());

			HttpHelper.sendPost("login", requestJsonBody,
					new HttpHelper.SuccessCallBack() {
						@Override
						public void onSuccess(ResponseInfo<String> responseResult) {
							DialogUtils.dismissProcessDialog();
							int statusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);
							// Any other status code only closes the dialog and leaves the user on
							// this screen with no message.
							if (Config.STATUS_SUCCESS == statusCode) {
								SPUtils.put(UIUtils.getContext(), "token",
										JsonUtils.getUserToken(responseResult.result));

								// The saved username is the trimmed field text read when the reply
								// arrives, not the string captured when the request was sent.
								SPUtils.put(UIUtils.getContext(), "username",
										mAccount.getText().toString().trim());

								// Must come before startMainActivity, which copies the four status
								// fields into the intent.
								getHomepageStatus(JsonUtils
										.deEncryptJson(responseResult.result));
								startMainActivity();
							}
						}
					}, new HttpHelper.FailureCallBack() {
						@Override
						public void onFailure(HttpException e, String msg) {
							if (DialogUtils.isShowing()) {
								DialogUtils.dismissProcessDialog();
								ToastUtils.showSafeTost(LoginActivity.this, UIUtils
										.getResource().getString(
												R.string.fail_to_login));
							}
						}
					});
		}
	}

	/**
	 * Walks body.homepage.<section>.status for drive, insurance, order and upkeep in turn; a
	 * JSONException at any step skips the rest, so the remaining fields keep their earlier values
	 * (null on a first login) and are passed on that way.
	 */
	protected void getHomepageStatus(JSONObject deEncryptJson) {
		try {
			driveStatue = deEncryptJson.getJSONObject("body")
					.getJSONObject("homepage").getJSONObject("drive")
					.getString("status");
			insuranceStatue = deEncryptJson.getJSONObject("body")
					.getJSONObject("homepage").getJSONObject("insurance")
					.getString("status");
			orderStatue = deEncryptJson.getJSONObject("body")
					.getJSONObject("homepage").getJSONObject("order")
					.getString("status");
			upkeepStatue = deEncryptJson.getJSONObject("body")
					.getJSONObject("homepage").getJSONObject("upkeep")
					.getString("status");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * finish() removes the login screen from the back stack, so pressing back on the main screen
	 * does not return here.
	 */
	private void startMainActivity() {
		mIntent = new Intent(LoginActivity.this, MainActivity.class);
		mIntent.putExtra("driveStatue", driveStatue);
		mIntent.putExtra("insuranceStatue", insuranceStatue);
		mIntent.putExtra("orderStatue", orderStatue);
		mIntent.putExtra("upkeepStatue", upkeepStatue);
		startActivity(mIntent);
		finish();
	}
}
