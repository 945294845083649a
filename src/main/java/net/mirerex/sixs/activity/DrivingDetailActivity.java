/*
 * Shows one test-drive appointment and lets staff move it through its states. onCreate builds the
 * views, then reads the token and the intent's "state" and "id", sets which action widgets show
 * for that state, and posts to "yydetail" to fill the detail fields. Each action button opens a
 * confirm dialog whose action code handleAction posts to "task". Only a Config.STATUS_SUCCESS head
 * status makes changeView swap the layout. The date picker writes newDate and newTime, which
 * submitToService posts to "times" and, on success, shows in place of the old order time.
 */
package net.mirerex.sixs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
 * 试驾详情的页面
 */
public class DrivingDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared formatter for the date picked in the change-date dialog. It turns the CalendarView's
     * epoch milliseconds into a "yyyy-MM-dd" string for newDate, and is used only from that
     * dialog's click handler on the main thread.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private ImageView mBack;
    private TextView mTitle;
    private String mToken;
    private ProgressBar mProgressBar;
    /**
     * Appointment state passed in the intent as "state". initData compares it with "1" to "4" to
     * choose the starting layout.
     */
    private String mHandleStatus;
    private String mId;
    private Button mFinishAppointment;
    private ImageView mChangeDate;
    private ImageView mMakeCall;
    private Button mAcceptAppointment;
    /**
     * Sent as "type" with every request this activity makes. initData fixes it at "2".
     */
    private String mServiceType;
    /**
     * Set by the date picker's confirm button and read by submitToService and its success
     * callback. They keep the last picked values even if the server rejects them.
     */
    private String newDate;
    private String newTime;
    private Button mConfirmCancel;
    private Button mConfirmArrived;

    /**
     * initView must run first, because initData changes the visibility of views that initView
     * looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        // Stored login token, or an empty string if none is saved. It is sent with the detail and
        // action requests.
        mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        mServiceType = "2";
        // The intent must carry "state": a missing extra is null, and the equals calls below would
        // throw on it.
        mHandleStatus = getIntent().getStringExtra("state");
        mId = getIntent().getStringExtra("id");
        // States "3" and "4" only hide the accept button, while "2" and "1" replace the action
        // widgets. Any other value keeps the layout as inflated, with the accept button visible.
        if (mHandleStatus.equals("4") || mHandleStatus.equals("3")) {
            mAcceptAppointment.setVisibility(View.GONE);
        }
        if (mHandleStatus.equals("2")) {
            setFinishedView();
        }
        if (mHandleStatus.equals("1")) {
            setAcceptedView();
        }
        // Runs after the layout has been set from the intent state, so the action widgets are
        // already right when the detail arrives.
        getDataFromService();
    }

    private void getDataFromService() {
        // The body carries token, id and type. The reply is decrypted and read in parseJson.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "id", mId, "type", mServiceType);

        HttpHelper.SuccessCallBack successCallBack = new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // The head status code is not checked here. An error reply or one missing fields
                // parses to null and shows no detail.
                mProgressBar.setVisibility(View.GONE);
                String result = responseResult.result;
                DetailInfo info = parseJson(result);
                if (info != null) {
                    setData(info);
                    // The container becomes visible only when every field parsed, so a bad reply
                    // leaves the screen with only the progress bar hidden.
                    mContainer.setVisibility(View.VISIBLE);
                }

            }
        };
        HttpHelper.FailureCallBack failureCallBack = new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException error, String msg) {
                mProgressBar.setVisibility(View.GONE);
                // A network failure hides the progress bar and shows a toast. The container keeps
                // the visibility the layout gave it.
                ToastUtils.showToast(UIUtils.getContext(), R.string.net_problem);
            }
        };

        HttpHelper.sendPost("yydetail", requestJsonBody, successCallBack, failureCallBack);
    }

    protected void setData(DetailInfo info) {
        // These show when the appointment was applied for, taken from the "date" and "time" keys.
        mApplyDate.setText(info.getDate());
        mApplyTime.setText(info.getTime());

        String order_time = info.getOrder_time();
        // order_time must hold a date and a time separated by one space, so "yyyy-MM-dd HH:mm"
        // gives the date part and the time part. Without a space the [1] index throws.
        mMaintainDate.setText(order_time.split(" ")[0]);
        mMaintainTime.setText(order_time.split(" ")[1]);

        // Car number and mileage are parsed but not shown by this method.
        mCarType.setText(info.getCarType());
        mMaintainUserName.setText(info.getUserName());
        mMaintainPhoneNumber.setText(info.getPhoneNumber());

    }

    /**
     * Fields are read in order. The first missing key stops parsing, prints the trace and returns
     * null.
     */
    protected DetailInfo parseJson(String result) {
        DetailInfo info = new DetailInfo();
        try {
            // deEncryptJson yields the decrypted reply object, and every field is read from its
            // "body" object.
            JSONObject object = JsonUtils.deEncryptJson(result);
            JSONObject bodyJson = object.getJSONObject("body");
            info.setDate(bodyJson.getString("date"));
            info.setTime(bodyJson.getString("time"));

            // The "name" key holds the car type shown in mCarType.
            info.setCarType(bodyJson.getString("name"));
            info.setCarNumber(bodyJson.getString("carnum"));
            info.setMileage(bodyJson.getString("miles"));
            info.setUserName(bodyJson.getString("username"));
            info.setPhoneNumber(bodyJson.getString("mobile"));
            // 获得预约试驾的日期和时间
            info.setOrder_time(bodyJson.getString("order_time"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return info;

    }

    /**
     * Used for state "2" and after a successful finish action. It shows the mUnArrived panel and
     * hides the accept button, the after-accept panel and the change-date and call icons.
     */
    private void setFinishedView() {
        mAcceptAppointment.setVisibility(View.GONE);
        mUnArrived.setVisibility(View.VISIBLE);
        mAfterAccept.setVisibility(View.GONE);
        mChangeDate.setVisibility(View.GONE);
        mMakeCall.setVisibility(View.GONE);
    }

    /**
     * Used for state "1" and after a successful accept. It shows the after-accept panel and the
     * change-date and call icons, and leaves mUnArrived as it is.
     */
    private void setAcceptedView() {
        mAcceptAppointment.setVisibility(View.GONE);
        mAfterAccept.setVisibility(View.VISIBLE);
        mChangeDate.setVisibility(View.VISIBLE);
        mMakeCall.setVisibility(View.VISIBLE);
    }

    private void initView() {
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_driving_detail);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("试驾详情");
        mBack = (ImageView) findViewById(R.id.btn_back);
        mContainer = (LinearLayout) findViewById(R.id.container);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        /**
         * 试驾日期和时间
         **/
        mMaintainDate = (TextView) findViewById(R.id.drive_date);
        mMaintainTime = (TextView) findViewById(R.id.drive_time);

        /**
         * 车型名
         **/
        mCarType = (TextView) findViewById(R.id.type_name);

        mMaintainUserName = (TextView) findViewById(R.id.user_name);
        mMaintainPhoneNumber = (TextView) findViewById(R.id.phone_number);

        /** 接受预约后的布局 **/
        mAfterAccept = (LinearLayout) findViewById(R.id.after_accepted_appointment);
        /** 未到达 **/
        mUnArrived = (LinearLayout) findViewById(R.id.unarrived);

        /** 更改信息的button **/
        mChangeDate = (ImageView) findViewById(R.id.change_date);

        /** 拨打电话 **/
        mMakeCall = (ImageView) findViewById(R.id.make_call);

        /** 申请日期和申请时间 **/
        mApplyDate = (TextView) findViewById(R.id.apply_date);
        mApplyTime = (TextView) findViewById(R.id.apply_time);

        /** 接受预约 **/
        mAcceptAppointment = (Button) findViewById(R.id.btn_accept_appointment);

        /**
         * 取消预约和完成预约
         **/
        mCancelAppointment = (Button) findViewById(R.id.btn_cancel_appointment);
        mFinishAppointment = (Button) findViewById(R.id.btn_finish_appointment);

        /** 维保维修取消预约 **/
        mConfirmCancel = (Button) findViewById(R.id.btn_maintain_cancel);
        /** 确认已经到达 **/
        mConfirmArrived = (Button) findViewById(R.id.btn_arrived);

        // All seven controls share this activity as their listener, and onClick tells them apart
        // by view id.
        mAcceptAppointment.setOnClickListener(this);
        mCancelAppointment.setOnClickListener(this);
        mFinishAppointment.setOnClickListener(this);
        mChangeDate.setOnClickListener(this);
        mMakeCall.setOnClickListener(this);
        mConfirmCancel.setOnClickListener(this);
        mConfirmArrived.setOnClickListener(this);

        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onClick(View v) {
        // Both cancel buttons lead to onCanceled and so to action "2".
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
            case R.id.btn_maintain_cancel:
                onCanceled();
                break;
            case R.id.btn_arrived:
                onArrived();
                break;
            case R.id.btn_cancel_appointment:
                onCanceled();
                break;
            case R.id.btn_finish_appointment:
                onFinished();
                break;

            default:
                break;
        }
    }

    private void onArrived() {
        // Sends action "3". On success, changeView hides the same widgets as for a cancel.
        showConfirmDialog("确定已经到店", "3");
    }

    private void setArrivedView() {
        mAcceptAppointment.setVisibility(View.GONE);
        mUnArrived.setVisibility(View.GONE);
        mAfterAccept.setVisibility(View.GONE);
        mChangeDate.setVisibility(View.GONE);
        mMakeCall.setVisibility(View.GONE);
    }

    private void makeCall() {
        // ACTION_DIAL opens the dialer with the number taken from the shown phone text, and the
        // user still places the call. Before the detail loads, the text is whatever the layout
        // holds.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mMaintainPhoneNumber.getText()));
        startActivity(intent);
    }

    private void onCanceled() {
        // The progress dialog stays up behind the confirm dialog. The negative button or
        // handleAction's callbacks dismiss it.
        DialogUtils.showProcessDialog(this, "");
        showConfirmDialog("确定取消预约", "2");
    }

    /**
     * Action codes are "0" accept, "1" finish, "2" cancel and "3" arrived, and the same string
     * goes to the server as "state". The layout changes only when the server answers 200.
     */
    private void showConfirmDialog(String string, final String action) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = View.inflate(this, R.layout.dialog_remind, null);
        TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
        remindContent.setText(string);
        // The message gets 30 pixels, not dp, of top padding.
        remindContent.setPadding(0, 30, 0, 0);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every branch makes the same call, so any action code reaches handleAction
                // unchanged.
                if ("1".equals(action)) {
                    handleAction(action);
                } else if ("2".equals(action)) {
                    handleAction(action);
                } else if ("3".equals(action)) {
                    handleAction(action);
                } else {
                    handleAction(action);
                }
            }

        });

        // Closes the progress dialog that was opened before this confirm dialog, so cancelling the
        // choice leaves nothing on screen.
        builder.setNegativeButton("我点错了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.dismissProcessDialog();
            }

        });

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void changeDateAndTime() {
        showDateTimePickerDialog(this, mMaintainDate, mMaintainTime);
    }

    private void onAccepted() {
        DialogUtils.showProcessDialog(this, "");
        showConfirmDialog("确定接受预约", "0");
    }

    /**
     * 完成 取消 接受
     **/
    private void handleAction(final String actionStatus) {
        // Posts token, type, id and the action code as "state" to "task".
        JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "type", mServiceType, "id", mId, "state", actionStatus);

        HttpHelper.SuccessCallBack successCallBack = new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                // Any other status leaves the layout unchanged.
                if (Config.STATUS_SUCCESS == headStatusCode) {
                    changeView(actionStatus);
                }
            }
        };
        HttpHelper.FailureCallBack failureCallBack = new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only removes the progress dialog. The layout stays as it was
                // and no message is shown.
                DialogUtils.dismissProcessDialog();
            }
        };

        HttpHelper.sendPost("task", requestJsonBody, successCallBack, failureCallBack);

    }

    protected void changeView(String actionStatus) {
        // The code is always one of the fixed digit strings from the confirm dialogs, so parseInt
        // does not throw. For example, "0" gives the accepted layout and "1" the finished one.
        // Both "2" and "3" give the cancelled layout, which hides every action widget.
        switch (Integer.parseInt(actionStatus)) {
            case 0:
                setAcceptedView();
                break;
            case 1:
                setFinishedView();
                break;
            case 2:
                setCanceledView();
                break;
            case 3:
                setCanceledView();
                break;
            default:
                break;
        }
    }

    /**
     * Hides every action widget and leaves only the detail fields.
     */
    private void setCanceledView() {
        mUnArrived.setVisibility(View.GONE);
        mAcceptAppointment.setVisibility(View.GONE);
        mAfterAccept.setVisibility(View.GONE);
        mChangeDate.setVisibility(View.GONE);
        mMakeCall.setVisibility(View.GONE);
    }

    private void onFinished() {
        DialogUtils.showProcessDialog(this, "");
        showConfirmDialog("确定完成预约", "1");
    }

    /**
     * 显示一个日期和时间选择的对话框
     */
    private void showDateTimePickerDialog(Context context, TextView dateView, TextView timeView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = View.inflate(context, R.layout.dialog_date_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // 24-hour mode, so getCurrentHour gives 0 to 23 and the time string needs no AM/PM.
        timePicker.setIs24HourView(true);

        builder.setView(view);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 获得用户选择的具体的时间
                newDate = format.format(datePicker.getCalendarView().getDate());
                String min = "";
                // Minutes are zero-padded but hours are not. For example, 9:05 gives "9:05" and
                // 14:30 gives "14:30".
                if (timePicker.getCurrentMinute() < 10) {
                    min = "0" + timePicker.getCurrentMinute();
                } else {
                    min = "" + timePicker.getCurrentMinute();
                }
                newTime = timePicker.getCurrentHour() + ":" + min;

                // Posts right away. The shown date and time change only in submitToService's
                // success callback.
                submitToService();
            }
        });
        builder.setNegativeButton("取消", null);
        // show returns the dialog, which is then kept open on taps outside it, so only its two
        // buttons close it.
        builder.show().setCanceledOnTouchOutside(false);
    }

    private void submitToService() {
        DialogUtils.showProcessDialog(this, "提交中...");

        // The body carries type, id and the picked date and time.
        JSONObject requestJsonBody = JsonUtils.makeJson("type", mServiceType, "id", mId, "date", newDate, "time", newTime);
        HttpHelper.SuccessCallBack successCallBack = new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                DialogUtils.dismissProcessDialog();
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                // Only Config.STATUS_SUCCESS replaces the shown date and time with newDate and
                // newTime. Any other status only removes the progress dialog.
                if (Config.STATUS_SUCCESS == headStatusCode) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "修改成功");
                    mMaintainDate.setText(newDate);
                    mMaintainTime.setText(newTime);
                }
            }
        };
        HttpHelper.FailureCallBack failureCallBack = new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtils.dismissProcessDialog();
                // On failure the old date and time stay shown, and the network error text appears.
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        };
        HttpHelper.sendPost("times", requestJsonBody, successCallBack, failureCallBack);
    }

    private LinearLayout mUnArrived;
    private LinearLayout mContainer;
    private TextView mCarType;
    private TextView mMaintainUserName;
    private TextView mMaintainPhoneNumber;
    private TextView mApplyDate;
    private TextView mApplyTime;
    private LinearLayout mAfterAccept;
    private Button mCancelAppointment;
    /**
     * These show the date and time parts of order_time until a successful change replaces them.
     */
    private TextView mMaintainDate;
    private TextView mMaintainTime;
}
