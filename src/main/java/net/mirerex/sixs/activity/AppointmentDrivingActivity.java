/*
 * Menu screen for test-drive appointments: a report entry, a search entry and five status rows
 * (unhandled, handling, not arrived, arrived, cancelled). Every row uses this activity as its
 * click listener, and onClick picks the target screen by view id, adds the matching status code
 * under KEY_ACTION_TYPE where one applies, then always adds service type "2" under
 * KEY_SERIVCE_TYPE before starting it. Tapping the "已到店" row, for example, opens
 * HandleStatusActivity with state "3" and type "2".
 */
package net.mirerex.sixs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;

/**
 * 预约试驾 界面
 */
public class AppointmentDrivingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle; //标题
    private ImageView mBack; //返回
    private RelativeLayout mPhaseReport; //阶段报表
    private RelativeLayout mSearchAppointment; //搜索预约信息
    private RelativeLayout mStatusUnhandled; //未处理界面
    private RelativeLayout mStatusHandling; //处理中界面
    private RelativeLayout mStatusUnarrived; //未到店界面
    private RelativeLayout mStatusArrived; // 已到店界面
    private RelativeLayout mStatusCanceled; // 已取消界面
    /**
     * Rebuilt on every click; the previous Intent is simply overwritten.
     */
    private Intent mIntent; //意图对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    //初始化界面
    private void initView() {
        setContentView(R.layout.activity_appointment_driving);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mTitle.setText("预约驾驶");
        // Both entries are searched inside the R.id.function container, because the report and
        // search items reuse the generic ids function1 and function2.
        mPhaseReport = (RelativeLayout) findViewById(R.id.function).findViewById(R.id.function1);
        mSearchAppointment = (RelativeLayout) findViewById(R.id.function).findViewById(R.id.function2);
        mStatusUnhandled = (RelativeLayout) findViewById(R.id.status_unhandled);
        // Each status row contains a child with the same id maintain_status, so the label is
        // looked up within its own row and set here rather than in the layout.
        TextView unhandledStatus = (TextView) mStatusUnhandled.findViewById(R.id.maintain_status);
        unhandledStatus.setText("未处理");
        mStatusHandling = (RelativeLayout) findViewById(R.id.status_handling);
        TextView handlingStatus = (TextView) mStatusHandling.findViewById(R.id.maintain_status);
        handlingStatus.setText("处理中");
        mStatusUnarrived = (RelativeLayout) findViewById(R.id.status_unarrived);
        TextView unarrivedStatus = (TextView) mStatusUnarrived.findViewById(R.id.maintain_status);
        unarrivedStatus.setText("未到店");
        mStatusArrived = (RelativeLayout) findViewById(R.id.status_arrived);
        TextView arrivedStatus = (TextView) mStatusArrived.findViewById(R.id.maintain_status);
        arrivedStatus.setText("已到店");
        mStatusCanceled = (RelativeLayout) findViewById(R.id.status_canceled);
        TextView canceledStatus = (TextView) mStatusCanceled.findViewById(R.id.maintain_status);
        canceledStatus.setText("已取消");

        // All seven clickable views share one listener, so adding a row also needs a matching case
        // in onClick.
        mPhaseReport.setOnClickListener(this);
        mSearchAppointment.setOnClickListener(this);
        mStatusUnhandled.setOnClickListener(this);
        mStatusHandling.setOnClickListener(this);
        mStatusUnarrived.setOnClickListener(this);
        mStatusArrived.setOnClickListener(this);
        mStatusCanceled.setOnClickListener(this);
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
            case R.id.status_unhandled:
                mIntent = new Intent(this, HandleStatusActivity.class);
                // KEY_ACTION_TYPE is the string "state"; this row sends "0", and the others send
                // "1", "2", "3" and "4" in the same way.
                mIntent.putExtra(Config.KEY_ACTION_TYPE, Config.SERVICE_STATUS_UNHANDLE);
                break;
            case R.id.status_handling:
                mIntent = new Intent(this, HandleStatusActivity.class);
                mIntent.putExtra(Config.KEY_ACTION_TYPE, Config.SERVICE_STATUS_HANDLING);
                break;
            case R.id.status_unarrived:
                mIntent = new Intent(this, HandleStatusActivity.class);
                // The not-arrived code is "2" and the arrived code is "3", so the numbers do not
                // follow the row order on screen.
                mIntent.putExtra(Config.KEY_ACTION_TYPE, Config.SERVICE_STATUS_UNARRIVE);
                break;
            case R.id.status_arrived:
                mIntent = new Intent(this, HandleStatusActivity.class);
                mIntent.putExtra(Config.KEY_ACTION_TYPE, Config.SERVICE_STATUS_ARRIVED);
                break;
            case R.id.status_canceled:
                mIntent = new Intent(this, HandleStatusActivity.class);
                mIntent.putExtra(Config.KEY_ACTION_TYPE, Config.SERVICE_STATUS_CANCELED);
                break;
            case R.id.function1:
                // The report screen receives no status, only the service type added after the
                // switch.
                mIntent = new Intent(this, PhaseReportActivity.class);
                break;
            case R.id.function2:
                mIntent = new Intent(this, SearchActivity.class);
                // The search type is a plain literal "3" here, while the maintenance screen sends
                // "1"; neither comes from Config.
                mIntent.putExtra("search_type", "3");
                break;
            default:
                break;
        }
        // Added after the switch so every target, whichever row was tapped, learns it serves
        // test-drive appointments (SERVICE_TYPE_APPOINT_DRIVING, "2").
        mIntent.putExtra(Config.KEY_SERIVCE_TYPE, Config.SERVICE_TYPE_APPOINT_DRIVING);
        startActivity(mIntent);
    }

}
