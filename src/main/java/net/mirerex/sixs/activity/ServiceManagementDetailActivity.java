/*
 * Shows the full record of one service request picked on the list screen. onCreate builds the
 * views and opens a progress dialog. It then reads the saved token and the "type" and "id" extras
 * and posts them to "servicedetail". On a success head status the reply is parsed into a
 * ServiceManagementDetailInfo and bound to the text views. The type string ("0", "1" or "2") picks
 * the title, which rows are hidden, and what the insurance-type row shows. initView must run
 * before initData because both callbacks and setData use the view fields it assigns.
 */
package net.mirerex.sixs.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.ServiceManagementDetailInfo;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.HttpHelper.FailureCallBack;
import net.mirerex.sixs.utils.HttpHelper.SuccessCallBack;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManagementDetailActivity extends BaseActivity {

	private LinearLayout mContainer;
	private RelativeLayout mDateContainer;
	private RelativeLayout mCarNumberContainer;
	private RelativeLayout mCarTypeContainer;
	private RelativeLayout mMilesContainer;
	private RelativeLayout mUserNameContainer;
	private RelativeLayout mPhoneNumberContainer;
	private RelativeLayout mInsuranceTypeContainer;
	private RelativeLayout mReplyContentContainer;
	private RelativeLayout mServiceTypeNameContainer;
	private RelativeLayout mHandlerNameContainer;
	private RelativeLayout mStatusContainer;
	private RelativeLayout mMaintainTimeContainer;

	private ProgressBar mProgressBar;
	private TextView mTitle;
	private TextView mBg;
	private TextView mDate;
	private TextView mCarNumber;
	private TextView mMaintainTime;
	private TextView mCarType;
	private TextView mMiles;
	private TextView mInsuranceType;
	private TextView mReplyContent;
	private TextView mUserName;
	private TextView mPhoneNumber;
	private TextView mServiceTypeName;
	private TextView mHandlerName;
	private TextView mStatus;
	private ImageView mBack;

	private String mToken;
	private String mId;
	private String mServiceType;

	/**
	 * Holds the last parsed reply; it is assigned only on the success path, so it stays null if
	 * the request fails.
	 */
	private ServiceManagementDetailInfo detailInfo;
	/**
	 * Kept as a field so the click listener on the insurance-type row reads the projects text when
	 * it is tapped.
	 */
	private String projects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views come first: the request started in initData calls back into mContainer and the
		// text views, so they must already be found.
		initView();
		initData();
	}

	private void initData() {
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");

		// 获取列表界面传递过来的参数
		mServiceType = getIntent().getStringExtra("type");
		mId = getIntent().getStringExtra("id");

		getDataFromService();
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromService() {
		JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "type",
				mServiceType, "id", mId);

		HttpHelper.sendPost("servicedetail", requestJsonBody,
				new SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						// Closes the dialog opened at the end of initView, whatever head status
						// the reply carries.
						DialogUtils.dismissProcessDialog();
						String result = responseResult.result;
						int headStatusCode = JsonUtils
								.getHeadStatusCode(result);

						// Any other head status only closes the dialog; no message is shown and no
						// fields are filled.
						if (Config.STATUS_SUCCESS == headStatusCode) {
							mContainer.setVisibility(View.VISIBLE);
							// parseJson always returns an object, so setData runs even when some
							// keys were missing and their fields are left unset.
							detailInfo = parseJson(result, mServiceType);
							setData(detailInfo);
						}
					}
				}, new FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {
						// The failure path also closes the dialog and shows the net_problem string
						// as a toast; it offers no retry.
						DialogUtils.dismissProcessDialog();

						ToastUtils
								.showSafeTost(UIUtils.getContext(), UIUtils
										.getResource()
										.getString(R.string.net_problem));
					}
				});
	}

	/**
	 * 为TextView显示数据
	 * 
	 * @param detailInfo
	 */
	protected void setData(ServiceManagementDetailInfo detailInfo) {

		// 保养
		if ("0".equals(mServiceType)) {
			// The three type checks are separate ifs on the same string, so at most one applies; a
			// type outside "0", "1" and "2" hides no rows at all.
			mCarTypeContainer.setVisibility(View.GONE);
			mReplyContentContainer.setVisibility(View.GONE);
			mInsuranceTypeContainer.setVisibility(View.GONE);
		}

		// 试驾
		if ("2".equals(mServiceType)) {
			mCarNumberContainer.setVisibility(View.GONE);
			mServiceTypeNameContainer.setVisibility(View.GONE);
			mMilesContainer.setVisibility(View.GONE);
			mReplyContentContainer.setVisibility(View.GONE);
			mInsuranceTypeContainer.setVisibility(View.GONE);
		}

		// 询价
		if ("1".equals(mServiceType)) {
			mDateContainer.setVisibility(View.GONE);
			mMilesContainer.setVisibility(View.GONE);
			mCarTypeContainer.setVisibility(View.GONE);
			mServiceTypeNameContainer.setVisibility(View.GONE);
			mCarTypeContainer.setVisibility(View.GONE);
			// Only the "1" type makes the tv_bg view visible.
			mBg.setVisibility(View.VISIBLE);
		}

		// Every text view is filled whatever the type; rows hidden above simply keep text that is
		// never seen.
		mDate.setText(detailInfo.getDataAndTime());
		mCarNumber.setText(detailInfo.getCarNumber());
		mMiles.setText(detailInfo.getMiles());
		mUserName.setText(detailInfo.getUserName());
		mPhoneNumber.setText(detailInfo.getPhoneNumber());
		// For type "1" the insurance row shows the projects text instead of insuranceType, and a
		// tap opens the whole text in a dialog.
		if ("1".equals(mServiceType)) {
			projects = detailInfo.getProjects();
			mInsuranceType.setText(projects);
			mInsuranceType.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showContent(projects);
				}
			});
		} else {
			// Other types show insuranceType in the same row and attach no click listener.
			mInsuranceType.setText(detailInfo.getInsuranceType());
		}
		mReplyContent.setText(detailInfo.getReplyContent());
		mCarType.setText(detailInfo.getCarType());
		mStatus.setText(detailInfo.getStatus());
		mServiceTypeName.setText(detailInfo.getServiceType());
		mHandlerName.setText(detailInfo.getHandlerName());
	}

	/**
	 * Shows the whole text in a dialog.
	 */
	protected void showContent(String content) {
		// Builds a dialog from dialog_remind with no buttons; AlertDialog is cancelable by
		// default, so back or an outside touch closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建构造器
		View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView remindContent = (TextView) v.findViewById(R.id.remind_content);

		remindContent.setText(content);
		// setPadding takes pixels, so the 30 above and below the text is not scaled by screen
		// density.
		remindContent.setPadding(0, 30, 0, 30);
		builder.setView(v);
		builder.create().show();
	}

	/**
	 * 解析服务器返回数据
	 * 
	 * @param result
	 * @return
	 */
	protected ServiceManagementDetailInfo parseJson(String result,
			String serviceType) {
		// Filled field by field below; a JSONException from any getString is caught, so fields
		// before the failing key keep their values and the rest stay unset.
		ServiceManagementDetailInfo info = new ServiceManagementDetailInfo();

		try {
			// deEncryptJson turns the raw reply into a JSONObject; all fields are read from its
			// "body" object.
			JSONObject detailJson = JsonUtils.deEncryptJson(result);
			JSONObject bodyJson = detailJson.getJSONObject("body");
			info.setDataAndTime(bodyJson.getString("add_time"));
			info.setCarNumber(bodyJson.getString("carnum"));
			info.setMiles(bodyJson.getString("miles"));
			// projects is read only for type "1", so replies of other types need no projects key.
			// For example, with type "0" and a missing "miles" key, only the date and car number
			// are set.
			if ("1".equals(serviceType)) {
				info.setProjects(bodyJson.getString("projects"));
			}
			info.setUserName(bodyJson.getString("username"));
			info.setPhoneNumber(bodyJson.getString("mobile"));
			info.setInsuranceType(bodyJson.getString("insuranceType"));
			info.setReplyContent(bodyJson.getString("content"));
			info.setCarType(bodyJson.getString("name"));
			info.setServiceType(bodyJson.getString("servicetype"));
			info.setHandlerName(bodyJson.getString("deal_name"));
			info.setStatus(bodyJson.getString("status"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setContentView(R.layout.activity_service_management_detail);

		mTitle = (TextView) findViewById(R.id.title_text);
		// setTitle writes to mTitle, so mTitle must be found first.
		setTitle();

		mBack = (ImageView) findViewById(R.id.btn_back);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// The inline progress bar is hidden; loading is shown by the dialog opened at the end of
		// this method.
		mProgressBar.setVisibility(View.GONE);

		mDate = (TextView) findViewById(R.id.maintain_date);
		mMaintainTime = (TextView) findViewById(R.id.maintain_time);
		mCarNumber = (TextView) findViewById(R.id.car_number);
		mCarType = (TextView) findViewById(R.id.car_type);
		mMiles = (TextView) findViewById(R.id.miles);
		mUserName = (TextView) findViewById(R.id.user_name);
		mPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mInsuranceType = (TextView) findViewById(R.id.insurance_type);
		mReplyContent = (TextView) findViewById(R.id.reply_content);
		mServiceTypeName = (TextView) findViewById(R.id.service_type);
		mHandlerName = (TextView) findViewById(R.id.handler_name);
		mStatus = (TextView) findViewById(R.id.status);

		mDateContainer = (RelativeLayout) findViewById(R.id.rl_date);
		mCarNumberContainer = (RelativeLayout) findViewById(R.id.rl_car_number);
		mCarTypeContainer = (RelativeLayout) findViewById(R.id.rl_car_type);
		mMilesContainer = (RelativeLayout) findViewById(R.id.rl_miles);
		mUserNameContainer = (RelativeLayout) findViewById(R.id.rl_user_name);
		mPhoneNumberContainer = (RelativeLayout) findViewById(R.id.rl_phone_number);
		mInsuranceTypeContainer = (RelativeLayout) findViewById(R.id.rl_insurance_type);
		mReplyContentContainer = (RelativeLayout) findViewById(R.id.rl_reply_content);
		mServiceTypeNameContainer = (RelativeLayout) findViewById(R.id.rl_service_type);
		mHandlerNameContainer = (RelativeLayout) findViewById(R.id.rl_handler_name);
		mStatusContainer = (RelativeLayout) findViewById(R.id.rl_status);
		mBg = (TextView) findViewById(R.id.tv_bg);

		// The back arrow just finishes the activity; the result of any request still in flight is
		// then ignored by this screen.
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This dialog is dismissed by either HTTP callback in getDataFromService.
		DialogUtils.showProcessDialog(this, "加载中..");
	}

	/**
	 * 设置title
	 */
	private void setTitle() {
		// Reads the extra itself because mServiceType is not set until initData, which runs after
		// initView.
		String serviceType = getIntent().getStringExtra("type");

		// A type matching none of the three leaves whatever title the layout holds.
		if ("0".equals(serviceType)) {

			mTitle.setText("维保详情");
		}
		if ("1".equals(serviceType)) {

			mTitle.setText("询价详情");
		}
		if ("2".equals(serviceType)) {

			mTitle.setText("试驾详情");
		}
	}
}
