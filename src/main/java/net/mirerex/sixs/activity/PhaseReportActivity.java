/*
 * Lets the user pick a start day and an end day, posts that range with the stored token to the
 * "report" request, and shows one block of counts from the reply. Clicking either date row opens a
 * picker; confirming it fills a text label and a millisecond value and raises a flag. The search
 * click checks both flags and the order of the two days before sending. A successful reply is
 * parsed into a map of three report objects, and the intent's "type" extra picks which one is
 * inflated into the result container.
 */
package net.mirerex.sixs.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.DriveReportInfo;
import net.mirerex.sixs.domain.InsuranceReportInfo;
import net.mirerex.sixs.domain.MaintainReportInfo;
import net.mirerex.sixs.utils.DateUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhaseReportActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ImageView mBack;
    private RelativeLayout mStartTime;
    private RelativeLayout mEndTime;
    private TextView mSearch;
    private TextView mStartTimeResult;
    private TextView mEndTimeResult;
    private ProgressBar mProgressBar;
    /**
     * Local-midnight time of the confirmed start day, together with the end value below; used only
     * for the order check in requestService, never sent in the request.
     */
    private long mStartTimeInMills;
    private long mEndTimeInMills;
    private int mInitYear;
    private int mInitMonth;
    private int mInitDay;
    /**
     * Holds the keys "upkeep", "insurance" and "drive" and is replaced by a new map on each
     * successful search.
     */
    private Map<String, Object> mReportData;
    private FrameLayout mResultContainer;
    /**
     * Set on the first confirmed pick and never reset, so later searches reuse an earlier choice
     * until the user picks again.
     */
    private boolean isStartTimeSetted;
    private boolean isEndTimeSetted;
    /**
     * Read from the "type" extra; "0", "1" and "2" choose the maintenance, insurance or driving
     * block in showSearchResult.
     */
    private String mServiceType;
    /**
     * The most recently inflated result view, rebuilt by each show method before it is added to
     * the container.
     */
    private View mResultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initData() {
        // Runs after initView; the value is only read once a search result arrives.
        mServiceType = getIntent().getStringExtra("type");
    }

    private void initView() {
        setContentView(R.layout.activity_phase_report);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mTitle.setText("阶段报表");
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mStartTimeResult = (TextView) findViewById(R.id.start_time);
        mEndTimeResult = (TextView) findViewById(R.id.end_time);

        mStartTime = (RelativeLayout) findViewById(R.id.rl_start_time);
        mEndTime = (RelativeLayout) findViewById(R.id.rl_end_time);

        mSearch = (TextView) findViewById(R.id.tv_search);

        mResultContainer = (FrameLayout) findViewById(R.id.container);

        mStartTime.setOnClickListener(this);
        mEndTime.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button has its own listener, so only the two date rows and the search text
        // reach this switch.
        switch (id) {
            case R.id.rl_start_time:
                showDatePicker(R.id.rl_start_time);
                break;
            case R.id.rl_end_time:
                showDatePicker(R.id.rl_end_time);
                break;
            case R.id.tv_search:
                requestService();
                break;
        }
    }

    private void requestService() {

        // Both days must have been confirmed at least once, otherwise only the toast in the else
        // branch is shown.
        if (isStartTimeSetted && isEndTimeSetted) {
            // Only a negative difference of the two DateUtils.compareToDate results is rejected,
            // so equal days pass the check.
            if (DateUtils.compareToDate(mEndTimeInMills) - DateUtils.compareToDate(mStartTimeInMills) < 0) {
                Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
            } else {
                // The old result is hidden while the request runs and the progress bar takes its
                // place.
                mResultContainer.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                // The request carries the label texts, not the millisecond values, in the picker's
                // unpadded year-month-day form where a month index of 2 shows as "3"; the token
                // falls back to "" when none is stored.
                JSONObject json = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""),
                        "start", mStartTimeResult.getText().toString(),
                        "end", mEndTimeResult.getText().toString());
                HttpHelper.sendPost("report", json, new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        mProgressBar.setVisibility(View.GONE);
                        String result = responseResult.result;
                        int headStatusCode = JsonUtils.getHeadStatusCode(result);
                        // Only the success status is parsed; any other status hides the progress
                        // bar and leaves the container hidden with no message.
                        if (headStatusCode == Config.STATUS_SUCCESS) {
                            mReportData = parseJson(result);
                            showSearchResult();
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // On failure the progress bar is hidden and a network message is shown;
                        // the result container stays hidden.
                        mProgressBar.setVisibility(View.GONE);
                        ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
                    }
                });
            }
        } else {
            Toast.makeText(this, "请设置正确的时间", Toast.LENGTH_SHORT).show();
        }
    }

    protected Map<String, Object> parseJson(String result) {
        // The three empty objects go into the map before parsing, so all three keys exist even
        // when a JSONException stops parsing partway; fields set before the exception keep their
        // values and the rest stay unset.
        Map<String, Object> reportData = new HashMap<>();

        MaintainReportInfo maintainReportInfo = new MaintainReportInfo();
        InsuranceReportInfo insuranceReportInfo = new InsuranceReportInfo();
        DriveReportInfo driveReportInfo = new DriveReportInfo();

        reportData.put("upkeep", maintainReportInfo);
        reportData.put("insurance", insuranceReportInfo);
        reportData.put("drive", driveReportInfo);
        try {
            // JsonUtils.deEncryptJson turns the raw reply into a JSONObject before "body" and its
            // three sections are looked up.
            JSONObject json = JsonUtils.deEncryptJson(result);
            JSONObject body = json.getJSONObject("body");
            JSONObject upkeep = body.getJSONObject("upkeep");
            JSONObject insurance = body.getJSONObject("insurance");
            JSONObject drive = body.getJSONObject("drive");

            maintainReportInfo.setSum(upkeep.getString("sum"));
            // Counts are read by list position, kept as strings: index 0 unhandled, 1 handling, 2
            // unarrived, 3 arrived, 4 cancelled, so the reply's entry order must match.
            maintainReportInfo.setUnhandledCount(upkeep.getJSONArray("list").getJSONObject(0).getString("count"));
            maintainReportInfo.setHandlingCount(upkeep.getJSONArray("list").getJSONObject(1).getString("count"));
            maintainReportInfo.setUnarrivedCount(upkeep.getJSONArray("list").getJSONObject(2).getString("count"));
            maintainReportInfo.setArrivedCount(upkeep.getJSONArray("list").getJSONObject(3).getString("count"));
            maintainReportInfo.setCancelledCount(upkeep.getJSONArray("list").getJSONObject(4).getString("count"));

            insuranceReportInfo.setSum(insurance.getString("sum"));
            // The insurance list has three positions: 0 unhandled, 1 handling, 2 replied.
            insuranceReportInfo.setUnhandledCount(insurance.getJSONArray("list").getJSONObject(0).getString("count"));
            insuranceReportInfo.setHandlingCount(insurance.getJSONArray("list").getJSONObject(1).getString("count"));
            insuranceReportInfo.setRepliedCount(insurance.getJSONArray("list").getJSONObject(2).getString("count"));

            driveReportInfo.setSum(drive.getString("sum"));
            // The drive list uses the same five positions as the upkeep list.
            driveReportInfo.setUnhandledCount(drive.getJSONArray("list").getJSONObject(0).getString("count"));
            driveReportInfo.setHandlingCount(drive.getJSONArray("list").getJSONObject(1).getString("count"));
            driveReportInfo.setUnarrivedCount(drive.getJSONArray("list").getJSONObject(2).getString("count"));
            driveReportInfo.setArrivedCount(drive.getJSONArray("list").getJSONObject(3).getString("count"));
            driveReportInfo.setCancelledCount(drive.getJSONArray("list").getJSONObject(4).getString("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reportData;
    }

    private void showSearchResult() {
        if (mServiceType.equals("0")) {
            showAppointMaintainResult();
        } else if (mServiceType.equals("1")) {
            showInsurancePriceResult();
        } else if (mServiceType.equals("2")) {
            showAppointDrivingResult();
        }
        // The container is made visible before its children are swapped, so the new view appears
        // in one pass.
        mResultContainer.setVisibility(View.VISIBLE);
        // Replace the result of any earlier search
        mResultContainer.removeAllViews();
        mResultContainer.addView(mResultView);
    }

    private void showAppointDrivingResult() {
        // Same five-status layout as the maintenance block; each count view sits inside the
        // handle_status group and is looked up through it.
        mResultView = View.inflate(this, R.layout.phase_report_result_five, null);

        TextView resultName = (TextView) mResultView.findViewById(R.id.result_name);
        resultName.setText("预约试驾");
        TextView totalCount = (TextView) mResultView.findViewById(R.id.total_count);
        TextView unhandledCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.unhandled_count);
        TextView handlingCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.handling_count);
        TextView unarrivedCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.unarrived_count);
        TextView arrivedCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.arrived_count);
        TextView canceledCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.canceled_count);

        // The cast matches the object parseJson stored under "drive".
        DriveReportInfo info = (DriveReportInfo) mReportData.get("drive");

        totalCount.setText(info.getSum());
        unhandledCount.setText(info.getUnhandledCount());
        handlingCount.setText(info.getHandlingCount());
        unarrivedCount.setText(info.getUnarrivedCount());
        arrivedCount.setText(info.getArrivedCount());
        canceledCount.setText(info.getCancelledCount());
    }

    private void showInsurancePriceResult() {
        // The insurance block uses the three-status layout, which has a replied count instead of
        // the unarrived, arrived and cancelled counts.
        mResultView = View.inflate(this, R.layout.phase_report_result_three, null);

        TextView resultName = (TextView) mResultView.findViewById(R.id.result_name);
        resultName.setText("保险询价");
        TextView totalCount = (TextView) mResultView.findViewById(R.id.total_count);
        TextView unhandledCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.unhandled_count);
        TextView handlingCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.handling_count);
        TextView repliedCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.replied_count);

        // The cast matches the object parseJson stored under "insurance".
        InsuranceReportInfo info = (InsuranceReportInfo) mReportData.get("insurance");

        totalCount.setText(info.getSum());
        unhandledCount.setText(info.getUnhandledCount());
        handlingCount.setText(info.getHandlingCount());
        repliedCount.setText(info.getRepliedCount());
    }

    private void showAppointMaintainResult() {

        mResultView = View.inflate(this, R.layout.phase_report_result_five, null);
        TextView resultName = (TextView) mResultView.findViewById(R.id.result_name);
        resultName.setText("预约维保");
        TextView totalCount = (TextView) mResultView.findViewById(R.id.total_count);
        TextView unhandledCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.unhandled_count);
        TextView handlingCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.handling_count);
        TextView unarrivedCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.unarrived_count);
        TextView arrivedCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.arrived_count);
        TextView canceledCount = (TextView) mResultView.findViewById(R.id.handle_status).findViewById(R.id.canceled_count);

        // The cast matches the object parseJson stored under "upkeep".
        MaintainReportInfo info = (MaintainReportInfo) mReportData.get("upkeep");

        totalCount.setText(info.getSum());
        unhandledCount.setText(info.getUnhandledCount());
        handlingCount.setText(info.getHandlingCount());
        unarrivedCount.setText(info.getUnarrivedCount());
        arrivedCount.setText(info.getArrivedCount());
        canceledCount.setText(info.getCancelledCount());

    }

    private void showDatePicker(final int viewId) {
        setInitDate();
        // No date-set listener is passed because both buttons are replaced below and the positive
        // handler reads the picker directly.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, mInitYear, mInitMonth, mInitDay);
        // Only the two buttons close the dialog; a touch outside does not dismiss it.
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AlertDialog.BUTTON_POSITIVE == which) {
                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    // DatePicker months are zero-based, so a month index of 2 is written as "3" in
                    // the label, while GregorianCalendar below takes the raw 2 and so lands on the
                    // same month.
                    String dateStr = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
                    // The viewId captured from onClick decides whether the start or the end values
                    // are written.
                    if (viewId == R.id.rl_start_time) {
                        // The calendar is built with no time fields, giving local midnight of the
                        // picked day.
                        mStartTimeInMills = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTimeInMillis();
                        mStartTimeResult.setText(dateStr);
                        isStartTimeSetted = true;
                    } else {
                        mEndTimeInMills = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTimeInMillis();
                        mEndTimeResult.setText(dateStr);
                        isEndTimeSetted = true;
                    }
                }
            }
        });
        // Cancel changes nothing; the dialog closes and the previous day, label and flag stay as
        // they were.
        datePickerDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        datePickerDialog.show();
    }

    /**
     * The picker always opens at today's date, not at the day chosen last time.
     */
    private void setInitDate() {
        Calendar c = Calendar.getInstance();
        mInitYear = c.get(Calendar.YEAR);
        mInitMonth = c.get(Calendar.MONTH);
        mInitDay = c.get(Calendar.DAY_OF_MONTH);
    }
}
