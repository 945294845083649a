/*
 * Shows the user's orders under four tabs for statuses "0" to "3", each backed by an
 * OrderProfileFragment created on first use. A tab click clears the container, shows the progress
 * bar, restyles the buttons and requests page 1 of that status from "orderinfo". A successful
 * answer stores the parsed list in orderlist, exposed through getOrderInfoList, and puts the tab's
 * fragment into the container. mRequestedFragment ensures only the most recent tab request updates
 * the screen. The to-pay tab is loaded on creation and starts out non-clickable.
 */
package net.mirerex.sixs.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.OrderProfileInfo;
import net.mirerex.sixs.fragment.OrderProfileFragment;
import net.mirerex.sixs.utils.GsonUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONObject;

/**
 * @描述:订单管理
 */
public class OrderManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 默认页数
     */
    public static final int INIT_PAGE_NUM = 1;
    /**
     * 待付款界面
     */
    private OrderProfileFragment mToPayFragment;
    /**
     * 待发货界面
     */
    private OrderProfileFragment mToShipFragment;
    /**
     * 待收货界面
     */
    private OrderProfileFragment mToReceiveFragment;
    /**
     * 已完成界面
     */
    private OrderProfileFragment mFinishedFragment;
    private TextView mToPay;
    private TextView mToShip;
    private TextView mToReceive;
    private TextView mFinished;
    private TextView mTitle;
    private ImageView mBack;
    private LinearLayout mButtonBorder;
    private FrameLayout mContainer;
    private ProgressBar mProgressBar;
    private FragmentManager mFm;
    /**
     * Shared by all tabs and replaced by every accepted response, so it holds the list of
     * whichever tab loaded last; it is null until the first success.
     */
    private List<OrderProfileInfo.OrderListInfo> orderlist;
    /**
     * The fragment of the latest tab request; answers for an earlier tab are dropped.
     */
    private Fragment mRequestedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intiView();
    }

    private void intiView() {
        setContentView(R.layout.activity_order_management);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mTitle.setText("订单管理");

        mButtonBorder = (LinearLayout) findViewById(R.id.ll_order_status);
        mToPay = (TextView) findViewById(R.id.to_pay);
        mToShip = (TextView) findViewById(R.id.to_ship);
        mToReceive = (TextView) findViewById(R.id.to_receive);
        mFinished = (TextView) findViewById(R.id.finished);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mContainer = (FrameLayout) findViewById(R.id.container);

        mToPay.setOnClickListener(this);
        mToShip.setOnClickListener(this);
        mToReceive.setOnClickListener(this);
        mFinished.setOnClickListener(this);

        //首次不可点击
        mToPay.setClickable(false);
        //返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created here because the first request needs it; the null check in onClick therefore
        // never recreates it.
        mToPayFragment = OrderProfileFragment.newFragment("0");
        //刚进界面时，加载待付款界面
        requestService("0", INIT_PAGE_NUM, Config.REQUESET_PAGE_SIZE, mToPayFragment);
    }

    /**
     * 向服务端请求相关状态的订单列表
     */
    private void requestService(String orderStatus, int pageNum, int pageSize, final Fragment fragment) {
        // Page number and size are sent as strings; pageNum 1 becomes "1".
        JSONObject makeJson = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token", ""), "status", orderStatus, "page", "" + pageNum, "pageSize", "" + pageSize);
        // Set before sending so both callbacks can tell whether they still belong to the latest
        // request. For example, if to_pay is tapped and then to_ship, a late to_pay answer returns
        // early and leaves the progress bar visible for the to_ship request.
        mRequestedFragment = fragment;
        HttpHelper.sendPost("orderinfo", makeJson, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                if (fragment != mRequestedFragment) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
                // On a non-success code the progress bar is hidden, but the container stays empty
                // and no message is shown.
                if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
                    orderlist = parseOrderListJson(deEncryptJson);
                    mFm = getFragmentManager();
                    // replace swaps out whichever fragment was in the container; removeAllViews in
                    // onClick only clears its views in the meantime.
                    mFm.beginTransaction().replace(R.id.container, fragment).commit();

                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                if (fragment != mRequestedFragment) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
            }
        });
    }

    /**
     * Returns the list from the last accepted response, or null before any response succeeds.
     */
    public List<OrderProfileInfo.OrderListInfo> getOrderInfoList() {
        return this.orderlist;
    }

    /**
     * 解析订单列表数据
     */
    protected List<OrderProfileInfo.OrderListInfo> parseOrderListJson(JSONObject deEncryptJson) {
        // Re-serialises the decrypted JSON to a string so GsonUtils can map it onto
        // OrderProfileInfo, then returns body.orderlist from it.
        OrderProfileInfo fromJson = GsonUtils.fromJson(deEncryptJson.toString(), OrderProfileInfo.class);
        return fromJson.body.orderlist;
    }

    @Override
    public void onClick(View v) {
        //刷新，去请求数据
        mContainer.removeAllViews();
        //显示进度条
        mProgressBar.setVisibility(View.VISIBLE);
        int id = v.getId();
        // The order matters: clearButtonStatus makes every tab clickable again, then
        // setSelectedStatus disables the chosen one, so the selected tab cannot fire a second
        // request. Only the four tabs use this listener, so every click matches one case below.
        clearButtonStatus();
        setSelectedStatus(id);
        switch (id) {
            case R.id.to_pay:
                if (null == mToPayFragment) {
                    mToPayFragment = OrderProfileFragment.newFragment("0");
                }
                requestService("0", INIT_PAGE_NUM, Config.REQUESET_PAGE_SIZE, mToPayFragment);
                break;
            case R.id.to_ship:
                if (null == mToShipFragment) {
                    mToShipFragment = OrderProfileFragment.newFragment("1");
                }
                requestService("1", INIT_PAGE_NUM, Config.REQUESET_PAGE_SIZE, mToShipFragment);
                break;
            case R.id.to_receive:
                if (null == mToReceiveFragment) {
                    mToReceiveFragment = OrderProfileFragment.newFragment("2");
                }
                requestService("2", INIT_PAGE_NUM, Config.REQUESET_PAGE_SIZE, mToReceiveFragment);
                break;
            case R.id.finished:
                if (null == mFinishedFragment) {
                    mFinishedFragment = OrderProfileFragment.newFragment("3");
                }
                requestService("3", INIT_PAGE_NUM, Config.REQUESET_PAGE_SIZE, mFinishedFragment);
                break;
        }
    }

    /**
     * 清空状态
     */
    private void clearButtonStatus() {
        // These are the unselected colours: a white background and the
        // maintain_detail_positive_btn_bg_pressed text colour.
        int bgColorDefault = getResources().getColor(R.color.white);
        int textColorDefault = getResources().getColor(R.color.maintain_detail_positive_btn_bg_pressed);
        mButtonBorder.setBackgroundResource(R.drawable.order_managment);
        mToPay.setBackgroundColor(bgColorDefault);
        mToShip.setBackgroundColor(bgColorDefault);
        mToReceive.setBackgroundColor(bgColorDefault);
        mFinished.setBackgroundColor(bgColorDefault);

        mToPay.setTextColor(textColorDefault);
        mToShip.setTextColor(textColorDefault);
        mToReceive.setTextColor(textColorDefault);
        mFinished.setTextColor(textColorDefault);

        mToPay.setClickable(true);
        mToShip.setClickable(true);
        mToReceive.setClickable(true);
        mFinished.setClickable(true);
    }

    /**
     * 设置为选择状态
     */
    private void setSelectedStatus(int viewId) {
        int textColorSelected = getResources().getColor(R.color.white);
        // Looks the view up in the whole activity, so viewId must be one of the four tab TextViews
        // for the cast to hold.
        TextView v = (TextView) findViewById(viewId);
        v.setTextColor(textColorSelected);
        v.setBackgroundResource(R.drawable.maintain_positive_btn_bg_default);
        v.setClickable(false);
    }
}
