/*
 * Shows one insurance order named by the "id" and "state" intent extras, and lets the user accept
 * it and then reply with a price. requestServiceInfo fetches the order through "yydetail" and
 * fills the fields. Accepting goes through a confirm dialog to handleAction, which posts "task"
 * and, on success, switches to the accepted layout. requestService posts the typed price through
 * "safereply" and switches to the replied layout. The state extra picks the starting layout: "1"
 * starts accepted, "5" starts replied, and other values keep the layout's defaults.
 */
package net.mirerex.sixs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.InsuranceInfo;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mInsuranceDate;
	private TextView mInsuranceTime;
	private TextView mCarNumber;
	private TextView mUserName;
	private TextView mPhoneNumber;
	private TextView mInquiryDetail;
	private Button mReplyInquiry;
	private EditText mReplyPrice;
	private Button mAccepttask;
	private String mToken;
	private String mId;
	private String mServiceType;
	private String mHandleStatus;
	private ProgressBar mProgressBar;
	private ImageView mBack;
	private LinearLayout mContainer;
	private TextView mReplyMoney;
	private RelativeLayout mReplyInfo;
	private RelativeLayout mRlInquiryInfo;
	/**
	 * Project text from the last detail reply; it stays null until that reply arrives and is shown
	 * in a dialog when the inquiry row is tapped.
	 */
	private String projects = null;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		// Fixed type for insurance orders, sent with the detail and accept requests.
		mServiceType = "1";
		mHandleStatus = getIntent().getStringExtra("state");
		mId = getIntent().getStringExtra("id");
		// The state extra must be present, since equals is called on it directly.
		if(mHandleStatus.equals("1")){
			setAcceptedView();
		}
		if(mHandleStatus.equals("5")){
			setRepliedView();
		}
		requestServiceInfo();
	}

	/**
	 * Any missing field in "body" throws before showData, so none of the fields are filled.
	 */
	private void requestServiceInfo() {
		JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "id",
				mId, "type", mServiceType);
		HttpHelper.sendPost("yydetail", requestJsonBody, new HttpHelper.SuccessCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// The progress bar is hidden and the container shown on any reply, so a reply with
				// a failed status still reveals the empty fields.
				mProgressBar.setVisibility(View.GONE);
				mContainer.setVisibility(View.VISIBLE);
				int statusCode = JsonUtils
						.getHeadStatusCode(responseResult.result);
				if (Config.STATUS_SUCCESS == statusCode) {
					JSONObject json = JsonUtils
							.deEncryptJson(responseResult.result);
					if (Config.STATUS_SUCCESS == JsonUtils.getHeadStatusCode(responseResult.result)) {
						try {
							InsuranceInfo info = new InsuranceInfo();
							JSONObject body = json.getJSONObject("body");
							info.setCarnum(body.getString("carnum"));
							info.setContent(body.getString("content"));
							info.setDate(body.getString("date"));
							info.setInsuranceType(body.getString("insuranceType"));
							info.setMiles(body.getString("miles"));
							info.setMobile(body.getString("mobile"));
							info.setName(body.getString("name"));
							info.setTime(body.getString("time"));
							info.setUsername(body.getString("username"));
							info.setProjects(body.getString("projects"));

							showData(info);// 显示数据
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtils.showSafeTost(InsuranceDetailActivity.this,
							JsonUtils.getMsg(responseResult.result));
				}
			}
		}, new HttpHelper.FailureCallBack() {

			@Override
			public void onFailure(HttpException e, String msg) {
				mProgressBar.setVisibility(View.GONE);
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
						.getResource().getString(R.string.net_problem));
			}
		});
	}

	/**
	 * Accepted layout: the accept button is replaced by the price input and its reply button.
	 */
	private void setAcceptedView() {
		mAccepttask.setVisibility(View.GONE);
		mReplyPrice.setVisibility(View.VISIBLE);
		mReplyInquiry.setVisibility(View.VISIBLE);
	}

	protected void showData(InsuranceInfo info) {
		mInsuranceDate.setText(info.getDate());
		mInsuranceTime.setText(info.getTime());
		mCarNumber.setText(info.getCarnum());
		mUserName.setText(info.getUsername());
		mPhoneNumber.setText(info.getMobile());
		// Kept so the inquiry row's dialog can show the full text later.
		projects = info.getProjects();
		mInquiryDetail.setText(projects);
		// Only a replied order, state "5", has its content shown as the reply price.
		if (mHandleStatus.equals("5")) {
			mReplyMoney.setText(info.getContent());
		}
	}

	private void initView() {
		setContentView(R.layout.activity_insurance_detail);
		mTitle = (TextView) findViewById(R.id.title_text);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mAccepttask = (Button) findViewById(R.id.btn_accept_task);
		mReplyPrice = (EditText) findViewById(R.id.et_reply_price);
		mReplyInquiry = (Button) findViewById(R.id.btn_reply_inquiry);
		mReplyInfo = (RelativeLayout) findViewById(R.id.rl_reply_info);
		mReplyMoney = (TextView) findViewById(R.id.reply_price);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mInsuranceDate = (TextView) findViewById(R.id.insurance_date);
		mInsuranceTime = (TextView) findViewById(R.id.insurance_time);
		mCarNumber = (TextView) findViewById(R.id.car_number);
		mUserName = (TextView) findViewById(R.id.user_name);
		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mInquiryDetail = (TextView) findViewById(R.id.inquiry_info);
		mRlInquiryInfo = (RelativeLayout) findViewById(R.id.rl_inquiry_info);
		mTitle.setText("保险详情");
		mBack = (ImageView) findViewById(R.id.btn_back);
		// All three clickable views are routed by view id to onClick below.
		mAccepttask.setOnClickListener(this);
		mReplyInquiry.setOnClickListener(this);
		mRlInquiryInfo.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_inquiry_info:
			// Before the detail reply arrives, projects is null and the dialog shows no text.
			showContent(projects);
			break;
		case R.id.btn_accept_task:
			onAccepted();
			break;
		case R.id.btn_reply_inquiry:
			requestService();
			break;
		default:
			break;

		}

	}

	private void showContent(String projects) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView remindContent = (TextView) v
				.findViewById(R.id.remind_content);
		remindContent.setText(projects);
		// Padding is in pixels: 30 above and 30 below the text.
		remindContent.setPadding(0, 30, 0, 30);
		builder.setView(v);
		builder.create().show();
	}

	/**
	 * 用户点击接受
	 */
	private void onAccepted() {
		// The progress dialog opens before the confirmation and stays up until either the cancel
		// button or the reply to the task request dismisses it.
		DialogUtils.showProcessDialog(InsuranceDetailActivity.this, "");
		showConfirmDialog("确定接受预约？", "0");
	
	}
	
	/**
	 * Only action "0" sends a request on confirm, and the positive button leaves the progress
	 * dialog for handleAction's callbacks to close.
	 */
	private void showConfirmDialog(String string , final String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView remindContent = (TextView) v
				.findViewById(R.id.remind_content);
		remindContent.setText(string);
		remindContent.setPadding(0, 30, 0, 0);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("0".equals(action)) {
							handleAction(action);
						}
					}
				});
		builder.setNegativeButton("我点错了", 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtils.dismissProcessDialog();
					}
				});

		builder.setView(v);

		builder.create().show();

	}
	/**
	 * Posts the new state for this order through "task". A success status swaps the accept button
	 * for the reply controls, while any other status or a network failure only closes the progress
	 * dialog.
	 */
	private void handleAction(final String actionStatus) {
		JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "type",
				mServiceType, "id", mId, "state", actionStatus);
		HttpHelper.sendPost("task", requestJsonBody, new HttpHelper.SuccessCallBack() {

			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				DialogUtils.dismissProcessDialog();
				String result = responseResult.result;
				int statusCode = JsonUtils.getHeadStatusCode(result);
				if (Config.STATUS_SUCCESS == statusCode) {
					setAcceptedView();
				} 
			}
		}, new HttpHelper.FailureCallBack() {

			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtils.dismissProcessDialog();
			}
		});
	}
	private void requestService() {
		// An empty price is rejected locally and no request is sent.
		if (TextUtils.isEmpty(mReplyPrice.getText().toString())) {
			ToastUtils.showSafeTost(InsuranceDetailActivity.this,
					"请填写你要查询的价格");
		} else {
			JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken,
					"id", mId, "content", mReplyPrice.getText().toString());
			HttpHelper.sendPost("safereply", requestJsonBody,
					new HttpHelper.SuccessCallBack() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseResult) {
							int statusCode = JsonUtils
									.getHeadStatusCode(responseResult.result);
							if (Config.STATUS_SUCCESS == statusCode) {
								// On success the input is hidden and the typed price is shown in
								// the reply row instead; a non-success status changes nothing on
								// screen.
								setRepliedView();
								mReplyMoney.setText(mReplyPrice.getText()
										.toString());
								ToastUtils.showSafeTost(
										InsuranceDetailActivity.this,
										JsonUtils.getMsg(responseResult.result));
							}
						}
					}, new HttpHelper.FailureCallBack() {

						@Override
						public void onFailure(HttpException e, String msg) {
							ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
									.getResource().getString(R.string.net_problem));
						}
					});
		}
	}

	/**
	 * Replied layout: every action control is hidden and only the reply row stays visible.
	 */
	protected void setRepliedView() {
		mAccepttask.setVisibility(View.GONE);
		mReplyPrice.setVisibility(View.GONE);
		mReplyInquiry.setVisibility(View.GONE);
		mReplyInfo.setVisibility(View.VISIBLE);
	}
}
