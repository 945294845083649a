/*
 * Builds a menu screen of five tappable rows and turns each tap into the launch of another screen.
 * initView inflates the layout, labels the rows and registers this activity as their shared click
 * listener. onClick picks the target class and extras from the tapped view's id, then adds a
 * common "type" extra of "1" before starting it. The back button only finishes this activity.
 */
package net.mirerex.sixs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mirerex.sixs.R;

public class InsurancePriceActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mPhaseReport, mSearchAppointment, mStatusUnhandled,
			mStatusHandling, mStatusReplied;
	private ImageView mBack;
	private TextView mTitle, mSearch;
	private Intent mIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.activity_insurace_inquiry);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mTitle.setText("保险询价");
		// These two rows sit inside the included "function" container, so their ids are looked up
		// within that subtree rather than the whole layout.
		mPhaseReport = (RelativeLayout) findViewById(R.id.function).findViewById(
				R.id.function1);
		mSearchAppointment = (RelativeLayout) findViewById(R.id.function)
				.findViewById(R.id.function2);
		mSearch = (TextView) findViewById(R.id.function).findViewById(R.id.function2_name);
		mSearch.setText("询价查询");
		// The three status rows reuse one row layout, so each row's own maintain_status label is
		// found inside that row before its text is set.
		mStatusUnhandled = (RelativeLayout) findViewById(R.id.status_unhandled);
		((TextView)mStatusUnhandled.findViewById(R.id.maintain_status)).setText("未处理");
		mStatusHandling = (RelativeLayout) findViewById(R.id.status_handling);
		((TextView)mStatusHandling.findViewById(R.id.maintain_status)).setText("处理中");
		mStatusReplied = (RelativeLayout) findViewById(R.id.status_replied);
		((TextView)mStatusReplied.findViewById(R.id.maintain_status)).setText("已回复");
		
		// All five rows share this activity as listener, so onClick needs a case for each of their
		// ids.
		mPhaseReport.setOnClickListener(this);
		mSearchAppointment.setOnClickListener(this);
		mStatusUnhandled.setOnClickListener(this);
		mStatusHandling.setOnClickListener(this);
		mStatusReplied.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each case only builds mIntent; the activity is started once after the switch so the
		// shared "type" extra is added in one place.
		switch (v.getId()) {
		case R.id.function1:
			mIntent = new Intent(InsurancePriceActivity.this,
					PhaseReportActivity.class);
			break;
		case R.id.function2:
			mIntent = new Intent(InsurancePriceActivity.this, SearchActivity.class);
			mIntent.putExtra("search_type", "2");
			break;
		// The three status rows open the same screen and differ only in the "state" string they
		// pass: "0", "1" or "5".
		case R.id.status_unhandled:
			mIntent = new Intent(InsurancePriceActivity.this, HandleStatusActivity.class);
			mIntent.putExtra("state", "0");
			break;
		case R.id.status_handling:
			mIntent = new Intent(InsurancePriceActivity.this, HandleStatusActivity.class);
			mIntent.putExtra("state", "1");
			break;
		case R.id.status_replied:
			mIntent = new Intent(InsurancePriceActivity.this, HandleStatusActivity.class);
			mIntent.putExtra("state", "5");
			break;
		}
		// This runs after whichever case matched, so each screen launched from here receives type
		// "1" alongside its case-specific extras.
		mIntent.putExtra("type", "1");
		startActivity(mIntent);
	}
}
