/*
 * Home screen after login: it shows the signed-in user name, offers a one-time app update when a
 * download URL is stored, and shows four counters that lead to the order, maintenance, insurance
 * and driving screens. The four status strings start from the launching intent's extras and are
 * replaced by each successful "homepage" response fetched in onResume. onClick opens a gated
 * screen only when its status equals "1". The four feature rows and service management get this
 * activity as click listener only after a successful response, while coupons and about are wired
 * once in initView. Logout clears stored credentials and returns to LoginActivity, and back must
 * be pressed twice within two seconds to exit.
 */
package net.mirerex.sixs.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.utils.FileUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView mLogout;
    private TextView mAbout;
    private TextView mUserName;
    private LinearLayout mOrderManagement;
    /**
     * Holds the launching intent during initView, then is reused for every navigation intent built
     * in onClick.
     */
    private Intent mIntent;
    private LinearLayout mAppointmentMaintain;
    private LinearLayout mInsurancePrice;
    private LinearLayout mAppointmentDriving;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
     * the first press always shows the hint.
     */
    private long exitTime = 0;
    private TextView mOrderNum;
    private TextView mMaintainNum;
    private TextView mInsuranceNum;
    private TextView mDrivingNum;
    /**
     * The four status values: "1" grants access to the matching screen; any other value, including
     * null from a missing extra, shows the permission toast instead.
     */
    private String driveStatus;
    private String insuranceStatus;
    private String orderStatus;
    private String upkeepStatus;
    private LinearLayout mServiceManagement;
    private LinearLayout mCouponsManagement;
    /**
     * Kept in a field so the update dialog's button listener can read the URL after initData has
     * returned.
     */
    private String mNewAppUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into mUserName, which
        // initView looks up.
        super.onCreate(savedInstanceState);

        // 初始化视图
        initView();

        // 初始化数据
        initData();
    }

    private void initData() {
        // 初始化用户名
        mUserName.setText((String) SPUtils.get(UIUtils.getContext(), "username",
                ""));

        // 判断是否有新版本
        mNewAppUrl = (String) SPUtils.get(this, "new_app_url", "");
        // The key is removed before the dialog is shown, so the prompt appears only once per
        // stored URL, whether the user accepts or declines.
        if (!TextUtils.isEmpty(mNewAppUrl)) {
            // 移除存储的url
            SPUtils.remove(this, "new_app_url");
            // 弹出新版本提示对话框
            showNewVersionDialog();
        }
    }

    @SuppressLint("SdCardPath")
    private void showNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 获取布局文件
        View view = View.inflate(this,
                R.layout.dialog_new_app_detected, null);
        // 将布局文件设置为对话框的内容
        builder.setView(view);
        // 添加按钮
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            // 确定按钮点击事件
            @Override
            @SuppressLint("SdCardPath")
            public void onClick(DialogInterface dialog, int which) {
                // The same fixed path is passed to installApp, so the installer opens exactly the
                // file this download writes.
                FileUtils.downLoadFile(mNewAppUrl, "/sdcard/6S.apk",
                        new FileUtils.OnDownSuccess() {

                            // 下载成功安装apk
                            @Override
                            public void onSuccess() {
                                // Runs only from the OnDownSuccess callback, so installation never
                                // starts on a failed download; it uses the application context
                                // from UIUtils.
                                FileUtils.installApp(UIUtils.getContext(),
                                        "/sdcard/6S.apk");
                            }

                        });
            }
        });

        // A null listener only dismisses the dialog; since the URL is already removed, no later
        // prompt follows.
        builder.setNegativeButton("以后再说", null);

        AlertDialog dialog = builder.create();
        // 展示对话框
        dialog.show();
    }

    // 初始化视图并设置监听器
    private void initView() {
        // 设置视图
        setContentView(R.layout.activity_main);

        // 获取退出按钮、关于按钮和用户名
        mLogout = (TextView) findViewById(R.id.tv_exit);
        mAbout = (TextView) findViewById(R.id.about);
        mUserName = (TextView) findViewById(R.id.tv_username);

        // 获取各个按钮
        mOrderManagement = (LinearLayout) findViewById(R.id.ll_order_manage);
        mAppointmentMaintain = (LinearLayout) findViewById(R.id.ll_appointment_maintenance);
        mInsurancePrice = (LinearLayout) findViewById(R.id.ll_insurance_search);
        mAppointmentDriving = (LinearLayout) findViewById(R.id.ll_appointment_driver);
        mServiceManagement = (LinearLayout) findViewById(R.id.ll_service_management);
        mCouponsManagement = (LinearLayout) findViewById(R.id.ll_coupons_management);

        // 四个数字
        mOrderNum = (TextView) findViewById(R.id.order_number);
        mMaintainNum = (TextView) findViewById(R.id.maintain_number);
        mInsuranceNum = (TextView) findViewById(R.id.insurance_number);
        mDrivingNum = (TextView) findViewById(R.id.driving_number);

        // 设置监听
        mCouponsManagement.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 展示确认对话框
                showConfrimDialog();
            }
        });

        // 获取页面传入数据
        mIntent = getIntent();
        // These intent values are used until the first successful response replaces them in
        // setNumber; a missing extra gives null, which denies access.
        driveStatus = mIntent.getStringExtra("driveStatue");
        insuranceStatus = mIntent.getStringExtra("insuranceStatue");
        orderStatus = mIntent.getStringExtra("orderStatue");
        upkeepStatus = mIntent.getStringExtra("upkeepStatue");
    }

    // 退出确认框
    private void showConfrimDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_remind, null);
        TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
        remindContent.setText("确定退出当前账号？");
        remindContent.setPadding(0, 30, 0, 30);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 清除token、用户名和订单数据缓存
                clearCache();
                // 跳转至登陆界面
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("flag_exit", "1");
                // The name is read from mUserName before finish, so the login screen receives the
                // name that was shown here.
                intent.putExtra("user_name_info", mUserName.getText().toString());
                startActivity(intent);
                // Closes this activity so it is not left under the login screen.
                finish();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setView(v);
        builder.create().show();
    }

    // 数据清理
    protected void clearCache() {
        // Removing the token means a later getOrderNumber would send an empty string, the default
        // used there.
        SPUtils.remove(UIUtils.getContext(), "token");
        SPUtils.remove(UIUtils.getContext(), "username");
        // 清除该用户的订单数据
        SPUtils.remove(UIUtils.getContext(), "order_data");
    }

    @Override
    public void onClick(View view) {
        // Each gated case compares with "1".equals(...), so a null status counts as no permission
        // without a separate null check.
        switch (view.getId()) {
            case R.id.about:
                // 跳转到关于页面
                mIntent = new Intent(this, AboutActivity.class);
                startActivity(mIntent);
                break;
            // 订单管理
            case R.id.ll_order_manage:
                if ("1".equals(orderStatus)) {
                    // 跳转到订单管理
                    mIntent = new Intent(this, OrderManagementActivity.class);
                    startActivity(mIntent);
                } else {
                    // 给出权限提示
                    ToastUtils.showSafeTost(this,
                            UIUtils.getResource().getString(R.string.permissions_remind));
                }
                break;
            // 预约代驾
            case R.id.ll_appointment_driver:
                if ("1".equals(driveStatus)) {
                    // 跳转到预约代驾
                    mIntent = new Intent(this, AppointmentDrivingActivity.class);
                    startActivity(mIntent);
                } else {
                    // 给出权限提示
                    ToastUtils.showSafeTost(this,
                            UIUtils.getResource().getString(R.string.permissions_remind));
                }
                break;
            // 预约保养
            case R.id.ll_appointment_maintenance:
                if ("1".equals(upkeepStatus)) {
                    // 跳转到预约保养
                    mIntent = new Intent(this, AppointmentMaintainActivity.class);
                    startActivity(mIntent);
                } else {
                    // 给出权限提示
                    ToastUtils.showSafeTost(this,
                            UIUtils.getResource().getString(R.string.permissions_remind));
                }
                break;
            // 保险报价
            case R.id.ll_insurance_search:
                if ("1".equals(insuranceStatus)) {
                    // 跳转到保险报价查询
                    mIntent = new Intent(this, InsurancePriceActivity.class);
                    startActivity(mIntent);
                } else {
                    // 给出权限提示
                    ToastUtils.showSafeTost(this,
                            UIUtils.getResource().getString(R.string.permissions_remind));
                }
                break;
            // 优惠券管理
            case R.id.ll_coupons_management:
                // 跳转到优惠券列表
                mIntent = new Intent(this, MyCouponsActivity.class);
                // Coupons have no status check and their listener is set once in initView, so this
                // entry always opens.
                startActivity(mIntent);
                break;
            // 服务管理
            case R.id.ll_service_management:
                // 跳转到服务管理
                mIntent = new Intent(this, ServiceManagementActivity.class);
                // Not status-gated, but reachable only while a successful response has attached
                // the listener.
                startActivity(mIntent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so counters and permissions refresh after visiting
        // any sub-screen.
        super.onResume();
        // 获取订单信息
        getOrderNumber();
    }

    // 获取本地的token，然后发送请求
    private void getOrderNumber() {
        // The token comes from preferences and defaults to an empty string when absent.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(
                this, "token", ""));

        HttpHelper.sendPost("homepage", requestJsonBody, new HttpHelper.SuccessCallBack() {

            // 获取数据并给数字赋值
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                // 判断请求是否成功
                int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                // The status code is read from the raw response, while setNumber decrypts the body
                // separately before parsing it.
                if (Config.STATUS_SUCCESS == statusCode) {
                    // 解析数据
                    setNumber(result);
                    // 开放按钮功能
                    mOrderManagement.setOnClickListener(MainActivity.this);
                    mAppointmentMaintain.setOnClickListener(MainActivity.this);
                    mInsurancePrice.setOnClickListener(MainActivity.this);
                    mAppointmentDriving.setOnClickListener(MainActivity.this);
                    mServiceManagement.setOnClickListener(MainActivity.this);
                } else {
                    // 信息无法通过时，为所有button赋值为null
                    mOrderManagement.setOnClickListener(null);
                    mAppointmentMaintain.setOnClickListener(null);
                    mInsurancePrice.setOnClickListener(null);
                    mAppointmentDriving.setOnClickListener(null);
                    mServiceManagement.setOnClickListener(null);
                }
            }
        }, new HttpHelper.FailureCallBack() {

            // A network failure changes neither listeners nor counters, so they stay as the
            // previous call left them.
            @Override
            public void onFailure(HttpException e, String msg) {
                // 给出网络错误提示
                ToastUtils.showSafeTost(
                        UIUtils.getContext(),
                        UIUtils.getResource().getString(R.string.net_problem));
            }
        });

    }

    // 解析数据并赋给控件
    protected void setNumber(String result) {
        try {
            // Expected body shape: objects "order", "upkeep", "insurance" and "drive", each with
            // "sum" shown as-is and "status" stored for onClick.
            JSONObject bodyJson = JsonUtils.deEncryptJson(result).getJSONObject("body");
            // 设置订单数量
            mOrderNum.setText(bodyJson.getJSONObject("order").getString("sum"));
            orderStatus = bodyJson.getJSONObject("order").getString("status");
            // 设置保养预约数量
            mMaintainNum.setText(bodyJson.getJSONObject("upkeep").getString("sum"));
            upkeepStatus = bodyJson.getJSONObject("upkeep").getString("status");
            // 设置保险报价数量
            mInsuranceNum.setText(bodyJson.getJSONObject("insurance").getString("sum"));
            insuranceStatus = bodyJson.getJSONObject("insurance").getString("status");
            // 设置代驾预约数量
            mDrivingNum.setText(bodyJson.getJSONObject("drive").getString("sum"));
            driveStatus = bodyJson.getJSONObject("drive").getString("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按返回键退出系统
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 如果两次按键时间间隔大于2秒，则不退出
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出",
                        Toast.LENGTH_SHORT).show();
                // 将系统当前的时间赋值给exitTime
                exitTime = System.currentTimeMillis();
            } else {
                // finish is followed by System.exit(0), which ends the whole process rather than
                // only this screen.
                finish();
                // System方式退出
                System.exit(0);
            }
            // Consuming the back event keeps the default handling from closing the activity on the
            // first press.
            return true;
        }
        // Other keys, and back events that are not ACTION_DOWN, fall through to default handling.
        return super.onKeyDown(keyCode, event);
    }

}
