/*
 * Fetches one day's report counts and shows them in three sections of count labels. onCreateView
 * finds the labels, wires the arrows and the date label to onClick, and makes the first request.
 * getDataFromService posts the label's date as both start and end; on a success status, parseJson
 * turns the body into three report objects and showResult copies them into the labels. The arrows
 * and the date picker each change the day by updating mCalendar, mCurrentTime and the label, then
 * hide the counts, show the progress bar and request again. The label drives the request and
 * mCurrentTime drives the future-date check.
 */
package net.mirerex.sixs.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.DriveReportInfo;
import net.mirerex.sixs.domain.InsuranceReportInfo;
import net.mirerex.sixs.domain.MaintainReportInfo;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the upkeep, insurance and drive counts for one selected day. The label text is what gets
 * sent to the server, and mCalendar holds the same day for stepping.
 */
public class DailyReportFragment extends Fragment implements View.OnClickListener {
	private ScrollView mContainer;
	private TextView mMaintainTotalCount;
	private TextView mMaintainUnhandleCount;
	private TextView mMaintainHandlingCount;
	private TextView mMaintainUnarrivedCount;
	private TextView mMaintainArrivedCount;
	private TextView mMaintainCanceledCount;
	private ImageView mPreDay;
	private ImageView mNextDay;
	private TextView mCurrentSelectedDate;
	/**
	 * Starts at the current moment, so the first label shows today. The arrows keep its time of
	 * day, while a day chosen in the picker resets it to midnight.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	
	private ProgressBar mProgressBar;
	private TextView mInsuranceTotalCount;
	private TextView mInsuranceUnhandleCount;
	private TextView mInsuranceHandlingCount;
	private TextView mInsuranceRepliedCount;
	private TextView mDriveTotalCount;
	private TextView mDriveUnhandleCount;
	private TextView mDriveHandlingCount;
	private TextView mDriveUnarrivedCount;
	private TextView mDriveArrivedCount;
	private TextView mDriveCanceledCount;
	/**
	 * The last map from parseJson, keyed upkeep, insurance and drive; showResult reads its objects
	 * from here.
	 */
	private Map<String, Object> mReportData;
	private TextView mDrivingName;
	/**
	 * Millisecond time of the selected day, compared with now before each request. It stays 0
	 * until the day is changed, so the first request from onCreateView always passes that check.
	 */
	private long mCurrentTime;
	
	/**
	 * Inflates the layout without a parent. Each label is found by first taking its section view,
	 * then, for the status counts, that section's handle_status child, so the same child ids
	 * resolve to a different label in each section.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.fragment_daily_statistical, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mContainer = (ScrollView) v.findViewById(R.id.sv_detail);
		mPreDay = (ImageView) v.findViewById(R.id.arrow_left);
		mNextDay = (ImageView) v.findViewById(R.id.arrow_right);
		mCurrentSelectedDate = (TextView) v.findViewById(R.id.tv_date);	
		mCurrentSelectedDate.setText(getDate());

		// Only the driving section's title is set in this method.
		mDrivingName = (TextView) v.findViewById(R.id.appoint_driving_count).findViewById(R.id.result_name);
		mDrivingName.setText("预约试驾");
		
		mMaintainTotalCount = (TextView) v.findViewById(R.id.appoint_maintain_count).findViewById(R.id.total_count);
		mMaintainUnhandleCount = (TextView) v.findViewById(R.id.appoint_maintain_count).findViewById(R.id.handle_status).findViewById(R.id.unhandled_count);
		mMaintainHandlingCount = (TextView) v.findViewById(R.id.appoint_maintain_count).findViewById(R.id.handle_status).findViewById(R.id.handling_count);
		mMaintainUnarrivedCount = (TextView) v.findViewById(R.id.appoint_maintain_count).findViewById(R.id.handle_status).findViewById(R.id.unarrived_count);
		mMaintainArrivedCount = (TextView) v.findViewById(R.id.appoint_maintain_count).findViewById(R.id.handle_status).findViewById(R.id.arrived_count);
		mMaintainCanceledCount = (TextView) v.findViewById(R.id.appoint_maintain_count).findViewById(R.id.handle_status).findViewById(R.id.canceled_count);

		mInsuranceTotalCount = (TextView) v.findViewById(R.id.insurace_price_count).findViewById(R.id.total_count);
		mInsuranceUnhandleCount = (TextView) v.findViewById(R.id.insurace_price_count).findViewById(R.id.handle_status).findViewById(R.id.unhandled_count);
		mInsuranceHandlingCount = (TextView) v.findViewById(R.id.insurace_price_count).findViewById(R.id.handle_status).findViewById(R.id.handling_count);
		mInsuranceRepliedCount = (TextView) v.findViewById(R.id.insurace_price_count).findViewById(R.id.handle_status).findViewById(R.id.replied_count);

		mDriveTotalCount = (TextView) v.findViewById(R.id.appoint_driving_count).findViewById(R.id.total_count);
		mDriveUnhandleCount = (TextView) v.findViewById(R.id.appoint_driving_count).findViewById(R.id.handle_status).findViewById(R.id.unhandled_count);
		mDriveHandlingCount = (TextView) v.findViewById(R.id.appoint_driving_count).findViewById(R.id.handle_status).findViewById(R.id.handling_count);
		mDriveUnarrivedCount = (TextView) v.findViewById(R.id.appoint_driving_count).findViewById(R.id.handle_status).findViewById(R.id.unarrived_count);
		mDriveArrivedCount = (TextView) v.findViewById(R.id.appoint_driving_count).findViewById(R.id.handle_status).findViewById(R.id.arrived_count);
		mDriveCanceledCount = (TextView) v.findViewById(R.id.appoint_driving_count).findViewById(R.id.handle_status).findViewById(R.id.canceled_count);
		
		mPreDay.setOnClickListener(this);
		mNextDay.setOnClickListener(this);
		mCurrentSelectedDate.setOnClickListener(this);
		
		// Loads the counts for today, the day just written into the label.
		getDataFromService();
		return v;
	}

	/**
	 * Sends one report request for the day in the label, unless mCurrentTime is later than now.
	 * For example, with mCalendar at today 14:00 and the clock at 14:05, nextDay gives tomorrow
	 * 14:00, which is later than now, so only a toast appears and nothing is sent.
	 */
	private void getDataFromService() {
		// 判断点击日期是否超过当前时间
		if(mCurrentTime > Calendar.getInstance().getTimeInMillis()){
			// No request is made in this branch; only the progress bar is hidden.
			ToastUtils.showSafeTost(UIUtils.getContext(), "时间不能晚于今天");
			mProgressBar.setVisibility(View.GONE);
		}else{
			// Start and end are both the label text, so the range is that single day. The token
			// comes from SPUtils with an empty-string default.
			JSONObject postData = JsonUtils.makeJson("token", (String) SPUtils.get(UIUtils.getContext(), "token", ""), 
					"start", mCurrentSelectedDate.getText().toString(), "end", mCurrentSelectedDate.getText().toString());
			HttpHelper.sendPost("report", postData, 
					new HttpHelper.SuccessCallBack() {
						
						@Override
						public void onSuccess(ResponseInfo<String> responseResult) {
							// The progress bar is hidden whatever the status code; only a success
							// status shows and fills the counts.
							mProgressBar.setVisibility(View.GONE);
							String result = responseResult.result;
							if(JsonUtils.getHeadStatusCode(result) == Config.STATUS_SUCCESS){
								mContainer.setVisibility(View.VISIBLE);
								// Kept in mReportData, which is what showResult reads.
								mReportData = parseJson(result);
								showResult(mReportData);
							}
						}
					}, new HttpHelper.FailureCallBack() {
						
						@Override
						public void onFailure(HttpException e, String msg) {
							// A failed request only ends the progress bar and shows the network
							// message; the labels are not touched.
							mProgressBar.setVisibility(View.GONE);
							ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
						}
					});
		}
	}

	/**
	 * Copies every count string into its label. The objects come from mReportData under the keys
	 * parseJson uses, and parseJson always puts all three, so each cast finds an object even when
	 * parsing stopped part way.
	 */
	protected void showResult(Map<String, Object> reportData) {
		DriveReportInfo driveReportInfo = (DriveReportInfo) mReportData.get("drive");
		InsuranceReportInfo insuranceReportInfo = (InsuranceReportInfo) mReportData.get("insurance");
		MaintainReportInfo maintainReportInfo = (MaintainReportInfo) mReportData.get("upkeep");
		mMaintainTotalCount.setText(maintainReportInfo.getSum());
		mMaintainUnhandleCount.setText(maintainReportInfo.getUnhandledCount());
		mMaintainHandlingCount.setText(maintainReportInfo.getHandlingCount());
		mMaintainUnarrivedCount.setText(maintainReportInfo.getUnarrivedCount());
		mMaintainArrivedCount.setText(maintainReportInfo.getArrivedCount());
		mMaintainCanceledCount.setText(maintainReportInfo.getCancelledCount());
		
		mInsuranceTotalCount.setText(insuranceReportInfo.getSum());
		mInsuranceUnhandleCount.setText(insuranceReportInfo.getUnhandledCount());
		mInsuranceHandlingCount.setText(insuranceReportInfo.getHandlingCount());
		mInsuranceRepliedCount.setText(insuranceReportInfo.getRepliedCount());

		mDriveTotalCount.setText(driveReportInfo.getSum());
		mDriveUnhandleCount.setText(driveReportInfo.getUnhandledCount());
		mDriveHandlingCount.setText(driveReportInfo.getHandlingCount());
		mDriveUnarrivedCount.setText(driveReportInfo.getUnarrivedCount());
		mDriveArrivedCount.setText(driveReportInfo.getArrivedCount());
		mDriveCanceledCount.setText(driveReportInfo.getCancelledCount());

		}

	/**
	 * Builds the three report objects and puts them in the map before parsing, so the map always
	 * has all three keys. Status counts are read by position in each section's list array: for
	 * upkeep and drive, indexes 0 to 4 are unhandled, handling, unarrived, arrived and cancelled;
	 * for insurance, 0 to 2 are unhandled, handling and replied.
	 */
	protected Map<String, Object> parseJson(String result) {
		Map<String, Object> reportData = new HashMap<String, Object>();
		MaintainReportInfo maintainReportInfo = new MaintainReportInfo();
		InsuranceReportInfo insuranceReportInfo = new InsuranceReportInfo();
		DriveReportInfo driveReportInfo = new DriveReportInfo();
		reportData.put("upkeep", maintainReportInfo);
		reportData.put("insurance", insuranceReportInfo);
		reportData.put("drive", driveReportInfo);
		try {
			// The body comes from JsonUtils.deEncryptJson applied to the raw response. All three
			// sections must be present, or the parse stops here with every value still null.
			JSONObject bodyJson = JsonUtils.deEncryptJson(result).getJSONObject("body");
			JSONObject upkeepJson = bodyJson.getJSONObject("upkeep");
			JSONObject insuranceJson = bodyJson.getJSONObject("insurance");
			JSONObject driveJson = bodyJson.getJSONObject("drive");
			//封装保养报表数据
			maintainReportInfo.setSum(upkeepJson.getString("sum"));
			// A missing key or a list that is too short throws JSONException and stops the whole
			// parse. For example, an upkeep list of three entries fails at index 3, leaving the
			// upkeep arrived and cancelled counts and every insurance and drive value null.
			maintainReportInfo.setUnhandledCount(upkeepJson.getJSONArray("list").getJSONObject(0).getString("count"));
			maintainReportInfo.setHandlingCount(upkeepJson.getJSONArray("list").getJSONObject(1).getString("count"));
			maintainReportInfo.setUnarrivedCount(upkeepJson.getJSONArray("list").getJSONObject(2).getString("count"));
			maintainReportInfo.setArrivedCount(upkeepJson.getJSONArray("list").getJSONObject(3).getString("count"));
			maintainReportInfo.setCancelledCount(upkeepJson.getJSONArray("list").getJSONObject(4).getString("count"));
			//封装保险报表数据
			insuranceReportInfo.setSum(insuranceJson.getString("sum"));
			insuranceReportInfo.setUnhandledCount(insuranceJson.getJSONArray("list").getJSONObject(0).getString("count"));
			insuranceReportInfo.setHandlingCount(insuranceJson.getJSONArray("list").getJSONObject(1).getString("count"));
			insuranceReportInfo.setRepliedCount(insuranceJson.getJSONArray("list").getJSONObject(2).getString("count"));
			//封装试驾报表数据
			driveReportInfo.setSum(driveJson.getString("sum"));
			driveReportInfo.setUnhandledCount(driveJson.getJSONArray("list").getJSONObject(0).getString("count"));
			driveReportInfo.setHandlingCount(driveJson.getJSONArray("list").getJSONObject(1).getString("count"));
			driveReportInfo.setUnarrivedCount(driveJson.getJSONArray("list").getJSONObject(2).getString("count"));
			driveReportInfo.setArrivedCount(driveJson.getJSONArray("list").getJSONObject(3).getString("count"));
			driveReportInfo.setCancelledCount(driveJson.getJSONArray("list").getJSONObject(4).getString("count"));
		} catch (JSONException e) {
			// The exception is only printed; the partly filled map is still returned.
			e.printStackTrace();
		}
		return reportData;
	}

	/**
	 * Handles the three listeners set in onCreateView; any other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arrow_left:
			preDay();
			break;
		case R.id.arrow_right:
			nextDay();
			break;
		case R.id.tv_date:
			showDatePicker(R.id.tv_date);
			break;
		default:
			break;
		}
	}

	/**
	 * Steps one day ahead. The calendar moves first because mCurrentTime and the label are both
	 * taken from it, and both must be set before getDataFromService reads them.
	 */
	private void nextDay() {
		mCalendar.add(Calendar.DATE, 1);  //日期后移一天
        mCurrentTime = mCalendar.getTimeInMillis();
		mCurrentSelectedDate.setText(getDate());
		// Hides the previous day's counts while the new request runs.
		mContainer.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		getDataFromService();
    }

    /**
     * Steps one day back in the same order as nextDay; a day before today passes the future-date
     * check.
     */
    private void preDay() {
    	mCalendar.add(Calendar.DATE, -1);  //日期前移一天
    	mCurrentTime = mCalendar.getTimeInMillis();
		mCurrentSelectedDate.setText(getDate());
		mContainer.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		getDataFromService();
    }
	
	/**
	 * Formats mCalendar as yyyy-MM-dd with zero padding. Calendar.MONTH is 0-based, so index 2
	 * gives "03", and day 5 gives "05".
	 */
	private String getDate(){
    	StringBuilder date = new StringBuilder();
    	date.append(mCalendar.get(Calendar.YEAR) + "-");
    	int month = mCalendar.get(Calendar.MONTH) + 1;
    	if(month < 10){
    		date.append("0" + month + "-");
    	}else{
    		date.append(month + "-");
    	}
    	int day = mCalendar.get(Calendar.DAY_OF_MONTH);
    	if(day < 10){
    		date.append("0" + day);
    	}else{
    		date.append(day);
    	}
    	return date.toString();
    }
	
	/**
	 * Opens a date picker set to mCalendar's day. The dialog gets no date-set listener, so the
	 * positive button's listener reads the picker instead.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePicker(final int viewId) {
		final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
				null, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		// A stray touch outside the dialog does not dismiss it.
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					DatePicker picker = datePickerDialog.getDatePicker();
					// The start of the picked day, for the future check in getDataFromService.
					mCurrentTime = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()).getTimeInMillis();
					// Builds the same zero-padded yyyy-MM-dd text as getDate, but from the picker,
					// whose month is 0-based; month index 10 with day 7 ends in 11-07.
					StringBuilder date = new StringBuilder();
			    	date.append(picker.getYear() + "-");
			    	int month = picker.getMonth() + 1;
			    	if(month < 10){
			    		date.append("0" + month + "-");
			    	}else{
			    		date.append(month + "-");
			    	}
			    	int day = picker.getDayOfMonth();
			    	if(day < 10){
			    		date.append("0" + day);
			    	}else{
			    		date.append(day);
			    	}
					mCurrentSelectedDate.setText(date);
					// Hides the old counts and shows progress before the request, as the arrows
					// do.
					mContainer.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					// The request reads the label text, so it does not depend on mCalendar being
					// updated first.
					getDataFromService();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					try {
						// Moves mCalendar to the start of the chosen day so the arrows step from it.
						// On a ParseException, mCalendar keeps its previous day.
						mCalendar.setTime(sdf.parse(date.toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The dialog closes on this button, and mCalendar, the label and mCurrentTime stay
		// unchanged.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Nothing changes until the positive button is pressed.
		datePickerDialog.show();
	}
	
	
}
