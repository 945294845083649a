/*
 * Hosts two report fragments in R.id.container behind a two-tab toggle, with the title taken from
 * the "type" extra. The daily report is committed first. isDailyShowing records the active tab so
 * that tapping the active tab does nothing. Each switch swaps the fragment, both tab backgrounds,
 * the text colours and the icons together. The daily fragment instance is reused, while a new
 * phase fragment is created on every switch to it.
 */
package net.mirerex.sixs.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirerex.sixs.R;
import net.mirerex.sixs.fragment.DailyReportFragment;
import net.mirerex.sixs.fragment.PhaseReportFragment;

public class StatisticsReportActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTitle;
	private ImageView mBack;
	private LinearLayout mDailyReport, mPhaseReport;
	private FragmentManager mFM;
	private DailyReportFragment mDailyFragment;
	private PhaseReportFragment mPhaseFragment;
	private TextView mDailyReportText, mPhaseReportText;
	private ImageView mIconFunction1, mIconFunction2;
	/**
	 * Starts true to match the daily fragment that initView commits.
	 */
	private boolean isDailyShowing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_statistical);
		String title = getIntent().getStringExtra("type");
		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText(title);
		mDailyReportText = (TextView) findViewById(R.id.function1_name);
		mPhaseReportText = (TextView) findViewById(R.id.function2_name);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mIconFunction1 = (ImageView) findViewById(R.id.icon_function1);
		mIconFunction2 = (ImageView) findViewById(R.id.icon_function2);
		mDailyReport = (LinearLayout) findViewById(R.id.function1);
		mPhaseReport = (LinearLayout) findViewById(R.id.function2);
		mFM = getFragmentManager();
		mDailyFragment = new DailyReportFragment();
		mFM.beginTransaction().replace(R.id.container, mDailyFragment).commit();

		mDailyReport.setOnClickListener(this);
		mPhaseReport.setOnClickListener(this);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsReportActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.function1:
			if (!isDailyShowing) {
				// Reuses the instance created in initView rather than building a new one.
				mFM.beginTransaction()
						.replace(R.id.container, mDailyFragment).commit();
				mDailyReport
						.setBackgroundResource(R.drawable.daily_statistics_selected);
				mPhaseReport
						.setBackgroundResource(R.drawable.phase_statistics_default);

				mDailyReportText.setTextColor(getResources().getColor(
						R.color.white));
				mPhaseReportText.setTextColor(getResources().getColor(
						R.color.red));
				mIconFunction1
						.setImageResource(R.drawable.icon_phase_report_selected);
				mIconFunction2.setImageResource(R.drawable.icon_report_default);
				isDailyShowing = true;
			}
			break;
		case R.id.function2:
			if (isDailyShowing) {
				// A new instance on each switch means the phase report starts from scratch every
				// time it is shown again.
				mPhaseFragment = new PhaseReportFragment();
				mFM.beginTransaction()
						.replace(R.id.container, mPhaseFragment).commit();
				mPhaseReport
						.setBackgroundResource(R.drawable.phase_statistics_selected);
				mDailyReport
						.setBackgroundResource(R.drawable.daily_statistics_default);

				mDailyReportText.setTextColor(getResources().getColor(
						R.color.red));
				mPhaseReportText.setTextColor(getResources().getColor(
						R.color.white));

				mIconFunction1
						.setImageResource(R.drawable.icon_phase_report_default);
				mIconFunction2
						.setImageResource(R.drawable.icon_report_selected);
				isDailyShowing = false;
			}
			break;
		}
	}
}
