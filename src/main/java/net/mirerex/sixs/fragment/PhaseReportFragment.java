/*
 * Phase statistics tab. Each date row opens a picker whose confirm button stores that day's
 * local-midnight time and text and marks that side as set. The search button checks both sides and
 * posts the two texts with the saved token to "report". On a success status it fills the upkeep,
 * insurance and drive blocks from the reply. The progress bar replaces the results while the
 * request runs.
 */
package net.mirerex.sixs.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.utils.DateUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phase tab of the statistics screen: a start and an end date are picked as on
 * PhaseReportActivity, posted to "report", and the upkeep, insurance and drive counts are shown
 * in the same blocks as on the daily tab.
 */
public class PhaseReportFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private View mContainer;
	private ProgressBar mProgressBar;
	private TextView mStartTimeResult;
	private TextView mEndTimeResult;
	/**
	 * Local midnight of the confirmed start day; it only means something once isStartTimeSetted is
	 * true.
	 */
	private long mStartTimeInMills;
	private long mEndTimeInMills;
	/**
	 * Set only by the picker's confirm button and never cleared, so later searches reuse earlier
	 * picks.
	 */
	private boolean isStartTimeSetted;
	private boolean isEndTimeSetted;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.fragment_phase_statistical, null);
		mContainer = mView.findViewById(R.id.sv_detail);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
		mStartTimeResult = (TextView) mView.findViewById(R.id.start_time);
		mEndTimeResult = (TextView) mView.findViewById(R.id.end_time);
		// The drive block shares its layout with the upkeep block, so only its name is set here.
		((TextView) mView.findViewById(R.id.appoint_driving_count).findViewById(R.id.result_name)).setText("预约试驾");
		mView.findViewById(R.id.rl_start_time).setOnClickListener(this);
		mView.findViewById(R.id.rl_end_time).setOnClickListener(this);
		mView.findViewById(R.id.tv_search).setOnClickListener(this);
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Both date rows share one picker; the row's id decides which side the choice is stored
		// to.
		switch (v.getId()) {
		case R.id.rl_start_time:
		case R.id.rl_end_time:
			showDatePicker(v.getId());
			break;
		case R.id.tv_search:
			requestService();
			break;
		}
	}

	/**
	 * Same checks and request as PhaseReportActivity: both dates confirmed, the end not on an
	 * earlier day than the start, and the displayed date texts sent as start and end.
	 */
	private void requestService() {
		if (!(isStartTimeSetted && isEndTimeSetted)) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "请设置正确的时间");
		} else if (DateUtils.compareToDate(mEndTimeInMills) - DateUtils.compareToDate(mStartTimeInMills) < 0) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "结束时间不能小于开始时间");
		} else {
			// Hiding the results first keeps old numbers out of sight until the new reply is
			// parsed.
			mContainer.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			// Start and end are sent as the displayed text, not the stored milliseconds.
			JSONObject postData = JsonUtils.makeJson("token", (String) SPUtils.get(UIUtils.getContext(), "token", ""),
					"start", mStartTimeResult.getText().toString(), "end", mEndTimeResult.getText().toString());
			HttpHelper.sendPost("report", postData, new HttpHelper.SuccessCallBack() {
				@Override
				public void onSuccess(ResponseInfo<String> responseResult) {
					// Hidden on both success and failure, so the spinner never outlives the
					// request.
					mProgressBar.setVisibility(View.GONE);
					String result = responseResult.result;
					// With any other status the results stay hidden and no message is shown.
					if (JsonUtils.getHeadStatusCode(result) == Config.STATUS_SUCCESS) {
						// Shown before parsing, so if parsing fails partway, the blocks already
						// filled and the untouched ones both stay visible.
						mContainer.setVisibility(View.VISIBLE);
						showResult(result);
					}
				}
			}, new HttpHelper.FailureCallBack() {
				@Override
				public void onFailure(HttpException e, String msg) {
					mProgressBar.setVisibility(View.GONE);
					ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
				}
			});
		}
	}

	/**
	 * Puts each service's "sum" and the "count" of its list entries into its block. The list is
	 * read by position as on the daily tab: upkeep and drive 0 unhandled, 1 handling, 2 unarrived,
	 * 3 arrived, 4 cancelled; insurance 0 unhandled, 1 handling, 2 replied.
	 */
	private void showResult(String result) {
		// The three arrays are parallel: index i pairs a reply key with its block view.
		String[] keys = {"upkeep", "insurance", "drive"};
		int[] blockIds = {R.id.appoint_maintain_count, R.id.insurace_price_count, R.id.appoint_driving_count};
		int[] fiveIds = {R.id.unhandled_count, R.id.handling_count, R.id.unarrived_count, R.id.arrived_count, R.id.canceled_count};
		int[] threeIds = {R.id.unhandled_count, R.id.handling_count, R.id.replied_count};
		try {
			// A missing key, or a list shorter than its id array, throws JSONException and stops
			// filling at that point; blocks already set keep their new values.
			JSONObject bodyJson = JsonUtils.deEncryptJson(result).getJSONObject("body");
			for (int i = 0; i < keys.length; i++) {
				JSONObject json = bodyJson.getJSONObject(keys[i]);
				View block = mView.findViewById(blockIds[i]);
				((TextView) block.findViewById(R.id.total_count)).setText(json.getString("sum"));
				// Insurance has three status counts and the other two services have five, so the
				// id array picked here fixes how many list entries are read.
				int[] countIds = keys[i].equals("insurance") ? threeIds : fiveIds;
				JSONArray list = json.getJSONArray("list");
				for (int j = 0; j < countIds.length; j++) {
					((TextView) block.findViewById(R.id.handle_status).findViewById(countIds[j]))
							.setText(list.getJSONObject(j).getString("count"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens on today's date; only the "确定" button stores the picked day, as on
	 * PhaseReportActivity.
	 */
	private void showDatePicker(final int viewId) {
		Calendar c = Calendar.getInstance();
		// A null date-set listener means picking alone changes nothing; the confirm button below
		// reads the picker directly.
		final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), null,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = datePickerDialog.getDatePicker();
				// The picker's month counts from 0, hence + 1. Numbers are not padded, so month
				// index 2 and day 7 end the text in "-3-7".
				String dateStr = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
				if (viewId == R.id.rl_start_time) {
					// GregorianCalendar built from year, month and day alone gives local midnight,
					// which compareToDate maps to that day's number.
					mStartTimeInMills = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTimeInMillis();
					mStartTimeResult.setText(dateStr);
					isStartTimeSetted = true;
				} else {
					mEndTimeInMills = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()).getTimeInMillis();
					mEndTimeResult.setText(dateStr);
					isEndTimeSetted = true;
				}
			}
		});
		// Cancel only closes the dialog, leaving the earlier choice and its flag as they were.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		datePickerDialog.show();
	}
}
