/*
 * Shows one maintenance appointment fetched from the server and lets staff change its status,
 * reschedule it or dial the customer. onCreate binds the views, then initData reads the token, the
 * "state" and "id" extras, picks the starting layout and posts "yydetail"; the reply goes through
 * parseJson into setData. Status buttons open a confirm dialog whose positive button calls
 * handleAction, and a successful "task" reply switches the layout in changeView. The date icon
 * opens a picker that fills newDate and newTime, which submitToService posts to "times". mToken,
 * mId and mServiceType are set once in initData and read by every request.
 */
package net.mirerex.sixs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.SimpleDateFormat;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.DetailInfo;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 预约维修 详情页面 可以进行变更状态,或电话联系用户
 * 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class MaintainDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Written by the picker's positive button as yyyy-MM-dd and HH:mm, then read by
	 * submitToService and copied into the maintain views only after the server accepts them.
	 */
	private String newDate;
	private String newTime;
	private ImageView mBack;

	/**
	 * 用于展示副界面
	 */
	private LinearLayout mContainer;

	/**
	 * 申请时间和日期
	 */
	private TextView mApplyDate;
	private TextView mApplyTime;

	/**
	 * 维修时间和日期
	 */
	private TextView mMaintainDate;
	private TextView mMaintainTime;

	/**
	 * 车牌号
	 */
	private TextView mMaintainCarNumber;

	/**
	 * 里程
	 */
	private TextView mMaintainMiles;

	/**
	 * 用户
	 */
	private TextView mMaintainUserName;
	private TextView mMaintainPhoneNumber;

	/**
	 * 联系用户
	 */
	private ImageView mMakeCall;

	/**
	 * 刷新界面
	 */
	private ProgressBar mProgressBar;

	/**
	 * 修改时间
	 */
	private ImageView mChangeDate;

	/**
	 * 状态变更
	 */
	private Button mAcceptAppointment;
	/**
	 * mCancelAppointment and mConfirmCancle both lead to onCanceled, so either one sends state
	 * "2".
	 */
	private Button mCancelAppointment;
	private Button mFinishAppointment;
	private Button mArrived;
	private Button mConfirmCancle;

	/**
	 * 不同状态的界面
	 */
	private LinearLayout mUnArrived;
	/**
	 * mUnArrived is made visible by setFinishedView and setArrivedView, and mAfterAccept only by
	 * setAcceptedView; setCanceledView hides both.
	 */
	private LinearLayout mAfterAccept;

	/**
	 * 判断跳转过来的界面的状态,以此做出相应的变更
	 */
	private String mHandleStatus;

	/**
	 * 请求参数, Token
	 */
	private String mToken;

	/**
	 * 请求参数, id
	 */
	private String mId;

	/**
	 * 请求参数, 服务类型,接车中为0,维修中为1
	 */
	private String mServiceType;

	/**
	 * 日期格式
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * initView has to run before initData, because initData changes the visibility of views that
	 * initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initData();
	}

	/**
	 * 初始化数据,设置服务接口需要使用的参数,并获得数据展示到页面上
	 */
	private void initData() {
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		// The service type is fixed to "0" here, so every request from this screen uses the 接车
		// type.
		mServiceType = "0";
		// The intent must carry a "state" extra; getStringExtra returns null when it is missing,
		// and the equals call below would then throw NullPointerException.
		mHandleStatus = this.getIntent().getStringExtra("state");
		mId = this.getIntent().getStringExtra("id");
		// Starting layout by state: "3" or "4" only hide the accept button, "2" shows the finished
		// layout and "1" the accepted layout; any other value, such as "0", keeps the layout as
		// inflated.
		if (mHandleStatus.equals("4") || mHandleStatus.equals("3")) {
			// 切换为未交车已完成界面
			mAcceptAppointment.setVisibility(View.GONE);
		}
		// 显示未接车已完成的界面
		if (mHandleStatus.equals("2")) {
			setFinishedView();
		}
		if (mHandleStatus.equals("1")) {
			setAcceptedView();
		}
		// Details are requested whatever the state, after the layout has been chosen.
		getDataFromService();
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromService() {
		// Key/value pairs for the body: token, appointment id and service type.
		JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "id", mId, "type", mServiceType);
		// The progress bar is hidden on both paths, but the container is shown only for a complete
		// reply.
		HttpHelper.sendPost("yydetail", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				mProgressBar.setVisibility(View.GONE);
				String result = responseResult.result;
				DetailInfo info = parseJson(result);
				// 回复出错或缺少字段时不显示详情
				if (info != null) {
					mContainer.setVisibility(View.VISIBLE);
					setData(info);
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				mProgressBar.setVisibility(View.GONE);
				ToastUtils.showToast(UIUtils.getContext(), R.string.net_problem);
			}
		});
	}

	/**
	 * 将接收的数据显示到view中
	 * 
	 * @param info
	 */
	protected void setData(DetailInfo info) {
		mApplyDate.setText(info.getDate());
		mApplyTime.setText(info.getTime());

		// order_time has to hold a date and a time separated by one space, such as "A B", which
		// puts A in the date view and B in the time view; a value with no space leaves index 1 out
		// of range, and split throws ArrayIndexOutOfBoundsException.
		String order_time = info.getOrder_time();
		mMaintainDate.setText(order_time.split(" ")[0]);
		mMaintainTime.setText(order_time.split(" ")[1]);
		mMaintainCarNumber.setText(info.getCarNumber());
		mMaintainMiles.setText(info.getMileage());
		mMaintainUserName.setText(info.getUserName());
		mMaintainPhoneNumber.setText(info.getPhoneNumber());
	}

	/**
	 * 解析json数据
	 * 
	 * @param result
	 *            需要解析的数据
	 * @return 包含数据的一个对象, 数据不完整时为null
	 */
	protected DetailInfo parseJson(String result) {
		DetailInfo info = new DetailInfo();
		try {
			// If a key is missing (an error reply has an empty body), null is returned.
			JSONObject json = JsonUtils.deEncryptJson(result);
			// Any missing key, or a body that is not an object, throws JSONException, so a partly
			// filled info is never returned.
			JSONObject bodyJson = json.getJSONObject("body");
			info.setDate(bodyJson.getString("date"));
			info.setTime(bodyJson.getString("time"));

			info.setCarNumber(bodyJson.getString("carnum"));
			info.setMileage(bodyJson.getString("mileage"));
			info.setUserName(bodyJson.getString("username"));
			info.setPhoneNumber(bodyJson.getString("mobile"));

			info.setOrder_time(bodyJson.getString("order_time"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The layout has to be set before any findViewById call, or every lookup returns null.
		setContentView(R.layout.activity_maintain_detail);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mContainer = (LinearLayout) findViewById(R.id.container);
		mMaintainDate = (TextView) findViewById(R.id.maintain_date);
		mMaintainTime = (TextView) findViewById(R.id.maintain_time);
		mMaintainCarNumber = (TextView) findViewById(R.id.car_number);
		mMaintainMiles = (TextView) findViewById(R.id.miles);
		mMaintainUserName = (TextView) findViewById(R.id.user_name);
		mMaintainPhoneNumber = (TextView) findViewById(R.id.phone_number);
		mApplyDate = (TextView) findViewById(R.id.apply_date);
		mApplyTime = (TextView) findViewById(R.id.apply_time);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		mAfterAccept = (LinearLayout) findViewById(R.id.after_accepted_appointment);
		mUnArrived = (LinearLayout) findViewById(R.id.unArrived);

		mChangeDate = (ImageView) findViewById(R.id.change_date);
		mMakeCall = (ImageView) findViewById(R.id.make_call);

		mAcceptAppointment = (Button) findViewById(R.id.btn_accept_appointment);
		mCancelAppointment = (Button) findViewById(R.id.btn_cancel_appointment);
		mFinishAppointment = (Button) findViewById(R.id.btn_finish_appointment);
		mArrived = (Button) findViewById(R.id.arrived_appointment);
		mConfirmCancle = (Button) findViewById(R.id.maintain_cancel_appointment);

		// These views share this activity's onClick, which dispatches by id; the back icon has its
		// own listener that only finishes.
		mAcceptAppointment.setOnClickListener(this);
		mCancelAppointment.setOnClickListener(this);
		mFinishAppointment.setOnClickListener(this);
		mArrived.setOnClickListener(this);
		mConfirmCancle.setOnClickListener(this);

		mChangeDate.setOnClickListener(this);
		mMakeCall.setOnClickListener(this);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Each status button opens a confirm dialog with a fixed state code: accept 0, finish 1,
		// cancel 2, arrived 3.
		switch (v.getId()) {
		case R.id.change_date:
			changeDateAndTime();
			break;
		case R.id.make_call:
			makeCall();
			break;

		case R.id.btn_accept_appointment:
			onAccepted();
			break;
		case R.id.btn_cancel_appointment:
			onCanceled();
			break;
		case R.id.btn_finish_appointment:
			onFinished();
			break;
		case R.id.maintain_cancel_appointment:
			onCanceled();
			break;
		// 已接车预约到店之后,将进入到该状态
		case R.id.arrived_appointment:
			onFinishedArrived();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击 "已到店事件"
	 */
	private void onFinishedArrived() {
		// The progress dialog opened here is closed either by the confirm dialog's negative button
		// or by handleAction's callbacks.
		DialogUtils.showProcessDialog(this, "");
		// On success changeView receives 3, which applies the same layout as a cancel.
		showConfirmDialog("确定已经到店？", "3");// 3表示以成功到店状态
	}

	/**
	 * 切换到未接车已完成界面
	 */
	private void setArrivedView() {

		// Shows the mUnArrived group and hides the accept button, the after-accept group and the
		// date and call icons, the same steps as setFinishedView.
		mUnArrived.setVisibility(View.VISIBLE);
		// 隐藏接受预约 确认已到店 撤销预约 修改时间 呼叫用户 隐藏已到店
		mAcceptAppointment.setVisibility(View.GONE);
		mAfterAccept.setVisibility(View.GONE);
		mChangeDate.setVisibility(View.GONE);
		mMakeCall.setVisibility(View.GONE);
	}

	/**
	 * 拨打电话
	 */
	private void makeCall() {
		// Builds a tel: URI from whatever the phone view shows; ACTION_DIAL opens the dialer with
		// the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mMaintainPhoneNumber.getText()));
		startActivity(intent);
	}

	/**
	 * 更改时间
	 */
	private void changeDateAndTime() {
		// The maintain views change only after the server accepts the new values in
		// submitToService, not when the picker closes.
		showDateTimePickerDialog(this, mMaintainDate, mMaintainTime);
	}

	/**
	 * 点击完成预约事件
	 */
	private void onFinished() {
		DialogUtils.showProcessDialog(this, "");
		// Action code "1" switches to the finished layout, while the intent state "1" at startup
		// selects the accepted layout; the two code sets differ.
		showConfirmDialog("确定完成预约？", "1");// 服务器对应的状态为1
	}

	/**
	 * 切换到未接车已完成界面,到店修改此处
	 */
	private void setFinishedView() {
		mUnArrived.setVisibility(View.VISIBLE);
		// 隐藏接受预约 确认已到店 撤销预约 修改时间 呼叫用户 隐藏已到店
		mAcceptAppointment.setVisibility(View.GONE);
		mAfterAccept.setVisibility(View.GONE);
		mChangeDate.setVisibility(View.GONE);
		mMakeCall.setVisibility(View.GONE);
	}

	/**
	 * 点击完成取消预约事件
	 */
	private void onCanceled() {
		DialogUtils.showProcessDialog(this, "");
		// State "2" sent to the server; on success setCanceledView hides every action control.
		showConfirmDialog("确定取消预约？", "2");// 服务器对应的状态为2
	}

	/**
	 * 点击接受预约事件
	 */
	private void onAccepted() {
		DialogUtils.showProcessDialog(this, "");
		// State "0" sent to the server; on success setAcceptedView shows the reschedule and call
		// controls.
		showConfirmDialog("确定接受预约？", "0");// 服务器对应的状态为0
	}

	/**
	 * 显示确认对话框
	 * 
	 * @param content
	 *            显示内容
	 * @param action
	 *            状态编号
	 */
	private void showConfirmDialog(String content, final String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View v = View.inflate(this, R.layout.dialog_remind, null);
		TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
		remindContent.setText(content);

		// Top padding of 30 pixels on the message text only.
		remindContent.setPadding(0, 30, 0, 0);

		// 确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 完成预约 (界面在服务器接受后由changeView切换)
				if ("1".equals(action)) {
					handleAction(action);

				}
				// 取消预约
				else if ("2".equals(action)) {
					handleAction(action);
				}
				// 到店
				else if ("3".equals(action)) {
					handleAction(action);
				}

				else {
					handleAction(action);
				}

			}
		});

		// 点错了
		builder.setNegativeButton("我点错了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing "我点错了" sends nothing; it only closes the progress dialog opened before
				// this dialog.
				DialogUtils.dismissProcessDialog();
			}
		});

		builder.setView(v);
		builder.create().show();
	}

	/**
	 * 切换到取消预约界面
	 */
	private void setCanceledView() {
		// Hides every status control and both groups, leaving only the detail container.
		mArrived.setVisibility(View.GONE);
		mAcceptAppointment.setVisibility(View.GONE);
		mAfterAccept.setVisibility(View.GONE);
		mChangeDate.setVisibility(View.GONE);
		mMakeCall.setVisibility(View.GONE);

		mUnArrived.setVisibility(View.GONE);
	}

	/**
	 * 切换到已接受预约界面
	 */
	private void setAcceptedView() {
		// Leaves mUnArrived untouched, so it keeps whatever visibility it had before.
		mAcceptAppointment.setVisibility(View.GONE);
		mAfterAccept.setVisibility(View.VISIBLE);
		mChangeDate.setVisibility(View.VISIBLE);
		mMakeCall.setVisibility(View.VISIBLE);
	}

	/**
	 * 执行已接受, 取消 和已完成操作
	 * 
	 * @param actionStatus
	 *            行为号
	 */
	private void handleAction(final String actionStatus) {
		// Same token, type and id as the detail request, plus the state code chosen in the confirm
		// dialog.
		JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "type", mServiceType, "id", mId, "state",
				actionStatus);
		HttpHelper.sendPost("task", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// The progress dialog is closed before the status check, on both the success and
				// the failure path.
				DialogUtils.dismissProcessDialog();
				String result = responseResult.result;
				int headStatusCode = JsonUtils.getHeadStatusCode(result);
				// The layout changes only when the head code equals Config.STATUS_SUCCESS;
				// otherwise the server's message is shown and the layout stays as it was.
				if (Config.STATUS_SUCCESS == headStatusCode) {
					changeView(actionStatus);
				} else {
					ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
				}
			}
		}, new HttpHelper.FailureCallBack() {

			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
			}
		});
	}

	/**
	 * 更改界面布局
	 * 
	 * @param actionStatus
	 *            需要更改成的状态号
	 */
	protected void changeView(String actionStatus) {
		// The codes come only from the click handlers as "0" to "3"; any other number falls to
		// default and changes nothing.
		switch (Integer.parseInt(actionStatus)) {
		case 0:
			setAcceptedView();

			break;
		case 1:
			// 接车已完成
			setFinishedView();
			break;
		case 2:
			setCanceledView();
			break;

		// 已到店
		case 3:
			// The arrived state reuses the cancel layout and hides every remaining control.
			setCanceledView();
			break;

		default:
			break;

		}

	}

	/**
	 * 修改日期和时间
	 */
	private void showDateTimePickerDialog(Context context, final TextView dateView, final TextView timeView) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.dialog_date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

		// 设置为24小时
		timePicker.setIs24HourView(true);

		builder.setView(view);
		Dialog dialog = builder.create();
		// 若点击对话框外部(不发生时间修改) 对话框不发生改变
		dialog.setCanceledOnTouchOutside(false);

		// 确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			// The date comes from the calendar view's selected time in milliseconds, formatted
			// yyyy-MM-dd; the time is zero-padded, so hour 9 and minute 5 give "09:05". Both
			// fields are set before submitToService reads them.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 拼装数据,将其转化为需要的格式
				newDate = format.format(datePicker.getCalendarView().getDate());

				// 时间
				newTime = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				// 将新时间提交到服务器
				submitToService();

			}
		});
		// 取消
		builder.setNegativeButton("取消", null);

		// The dialog shown is the one returned by builder.show(), created after both buttons were
		// added, and it is the one that ignores touches outside.
		builder.show().setCanceledOnTouchOutside(false);

	}

	/**
	 * 将日期和时间提交到服务器 请求参数: { "type":"", //如果是接车就是0，如果是维修，就是1
	 * "id":"编号",
	 * "date":"日期",
	 * "time":"时间" }
	 */
	private void submitToService() {

		// The progress dialog stays up until one of the two callbacks below closes it.
		DialogUtils.showProcessDialog(this, "提交中...");

		JSONObject requestJsonBody = JsonUtils.makeJson("type", mServiceType, "id", mId, "date", newDate, "time",
				newTime);
		HttpHelper.sendPost("times", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				DialogUtils.dismissProcessDialog();
				String result = responseResult.result;
				int headStatusCode = JsonUtils.getHeadStatusCode(result);
				// With a non-success head code the views keep their old date and time and no
				// message is shown.
				if (Config.STATUS_SUCCESS == headStatusCode) {
					ToastUtils.showSafeTost(UIUtils.getContext(), "修改成功");
					mMaintainDate.setText(newDate);
					mMaintainTime.setText(newTime);
				}
			}
		}, new HttpHelper.FailureCallBack() {

			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
			}
		});

	}

}
