/*
 * Shows a service menu with four rows. Three rows open ServiceManagementHandleActivity with a
 * "type" extra of "0", "1" or "2", the fourth opens StatisticsReportActivity with a text extra,
 * and the back icon closes the screen.
 */
package net.mirerex.sixs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mirerex.sixs.R;

/**
 * 服务管理
 * 
 */
public class ServiceManagementActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTitle;
	private ImageView mBack;
	private RelativeLayout mAppointMaintain;
	private RelativeLayout mInsuranceCaculate;
	private RelativeLayout mAppointDriving;
	private RelativeLayout mStatisticsReport;
	/**
	 * Lives only between a click's switch and startActivity. It is set back to null after every
	 * click.
	 */
	private Intent mIntent;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_service_management);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.btn_back);
		
		// The title is a literal here, while the row labels come from the layout.
		mTitle.setText("服务管理");//设置标题
		
		mAppointMaintain = (RelativeLayout) findViewById(R.id.appointment_maintain);
		mInsuranceCaculate = (RelativeLayout) findViewById(R.id.insurance_caculate);
		mAppointDriving = (RelativeLayout) findViewById(R.id.appoint_driving);
		mStatisticsReport = (RelativeLayout) findViewById(R.id.statistics_report);
		
		mAppointMaintain.setOnClickListener(this);
		mInsuranceCaculate.setOnClickListener(this);
		mAppointDriving.setOnClickListener(this);
		mStatisticsReport.setOnClickListener(this);
		
		
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.appointment_maintain://预约保养
			
			mIntent = new Intent(this,ServiceManagementHandleActivity.class);
			// Uses the same "type" key and the same codes "0" to "2" that SearchActivity reads for
			// its title and search key.
			mIntent.putExtra("type", "0");//当点击  预约保养的时候  跳转界面，同时传递标识"0"

			break;
			
		case R.id.insurance_caculate://保险报价
			mIntent = new Intent(this,ServiceManagementHandleActivity.class);
			mIntent.putExtra("type", "1");//当点击  保险报价的时候  跳转界面，同时传递标识"1"
			
			break;
			
		case R.id.appoint_driving://预约代驾
			mIntent = new Intent(this,ServiceManagementHandleActivity.class);
			mIntent.putExtra("type", "2");//当点击  预约代驾的时候  跳转界面，同时传递标识"2"
			
			break;
			
		case R.id.statistics_report://统计报表
			
			mIntent = new Intent(this,StatisticsReportActivity.class);
			// Unlike the other rows, this one passes a label text rather than a numeric code.
			mIntent.putExtra("type", "统计报表");//当点击  统计报表的时候  跳转界面，同时传递标识"统计报表"
			
			break;

		default:
			break;
		}
		
		//点击 对应的控件,跳转对应的界面
		if (mIntent!=null) {
			
			startActivity(mIntent);
		}
		// Resetting makes a click on an id not handled above start nothing, instead of starting
		// the screen from the previous click again.
		mIntent = null;
	}
}
