/*
 * Shows a completed order: a header view of order, shipping and consignee fields above a ListView
 * of its goods. initView inflates the header, adds it as a non-selectable list header, and sets an
 * adapter built with null goods before any data arrives. initData posts the intent's
 * "order_number" as "order_sn" to "orderdetail". On a Config.STATUS_SUCCESS head status, Gson maps
 * the decrypted reply to OrderDetailModel, the goods list gets a new adapter, and setListHeadData
 * fills the header fields.
 */
package net.mirerex.sixs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.OrderGoodsListAdapter;
import net.mirerex.sixs.domain.AddressInfo;
import net.mirerex.sixs.domain.ExpressInfo;
import net.mirerex.sixs.domain.OrderDetailModel;
import net.mirerex.sixs.utils.GsonUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 订单完成页面
 */
public class FinishedOrderDetailActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    private void initData() {
        // The order number comes from the intent extra "order_number", and setListHeadData shows
        // the same extra in the header.
        JSONObject requestJsonBody = JsonUtils.makeJson("order_sn", getIntent().getStringExtra("order_number"));
        HttpHelper.SuccessCallBack successCallBack = new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // The progress bar is hidden and the list shown on any reply, so a non-success
                // status leaves the list with its placeholder adapter.
                mProgressBar.setVisibility(View.GONE);
                mGoodsList.setVisibility(View.VISIBLE);
                // The reply is decrypted before the status check, and the head status is read from
                // the raw result string.
                JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
                if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
                    OrderDetailModel orderDetailModel = parseOrderDetailJson(deEncryptJson);
                    // Replaces the placeholder adapter set in initView with the real goods list.
                    mGoodsList.setAdapter(new OrderGoodsListAdapter(FinishedOrderDetailActivity.this, orderDetailModel.body.goodslist));
                    setListHeadData(orderDetailModel);
                }
            }
        };
        HttpHelper.FailureCallBack failureCallBack = new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows the list with its placeholder adapter and gives no
                // message.
                mProgressBar.setVisibility(View.GONE);
                mGoodsList.setVisibility(View.VISIBLE);
            }
        };
        HttpHelper.sendPost("orderdetail", requestJsonBody, successCallBack, failureCallBack);

    }

    protected OrderDetailModel parseOrderDetailJson(JSONObject deEncryptJson) {
        // Converting the decrypted object to a string lets Gson map all of it, including "body",
        // onto OrderDetailModel.
        return GsonUtils.fromJson(deEncryptJson.toString(), OrderDetailModel.class);
    }

    protected void setListHeadData(OrderDetailModel orderDetailModel) {
        // express supplies the amounts, dates and courier fields, and addressinfo the consignee
        // fields. Gson leaves a missing object null, and the getters below would then throw.
        ExpressInfo expressInfo = orderDetailModel.body.express;
        AddressInfo addressInfo = orderDetailModel.body.addressinfo;

        // 交易单号
        mOrderNumber.setText(getIntent().getStringExtra("order_number"));
        // 金额总计
        mOrderPrice.setText(expressInfo.getOrder_amount());
        // 运费合计
        mOrderShippFee.setText(expressInfo.getShipping_fee());
        // 下单日期
        mOrderDate.setText(expressInfo.getAdd_time());
        // 发货日期
        mShipDate.setText(expressInfo.getShipping_time());
        // 快递单号
        mExpressNumber.setText(expressInfo.getInvoice_no());

        // 快递名称
        mExpressName.setText(expressInfo.getName());

        // 收货人姓名
        mOrderUser.setText(addressInfo.getConsignee());
        // 收货人联系电话
        mOrderPhone.setText(addressInfo.getTel());
        // 收货人联系地址
        mOrderAddress.setText(addressInfo.getAddress());
    }

    private void initView() {
        setContentView(R.layout.activity_order_finished);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mTitle.setText("订单详情");

        // 进度条
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The list is looked up before the header is added to it.
        mGoodsList = (ListView) findViewById(R.id.container);

        // 列表中的头部view
        mListHeadView = View.inflate(this, R.layout.head_finished, null);
        // The header is added before the first setAdapter call, which older Android versions
        // require. Passing false makes the header row not selectable.
        mGoodsList.addHeaderView(mListHeadView, null, false);
        // 创建一个勇于填充ListView的空数据 使得用户看到的界面没有bug
        mGoodsList.setAdapter(new OrderGoodsListAdapter(this, null));

        // 交易单号
        mOrderNumber = (TextView) mListHeadView.findViewById(R.id.order_number);
        // 金额总计
        mOrderPrice = (TextView) mListHeadView.findViewById(R.id.amount_count);
        // 运费
        mOrderShippFee = (TextView) mListHeadView.findViewById(R.id.freight_count);
        // 下单日期
        mOrderDate = (TextView) mListHeadView.findViewById(R.id.order_date);
        // 发货日期
        mShipDate = (TextView) mListHeadView.findViewById(R.id.delivery_date);
        // 快递单号
        mExpressNumber = (TextView) mGoodsList.findViewById(R.id.express_number);
        // 快递名称
        mExpressName = (TextView) mGoodsList.findViewById(R.id.courier_name);
        // 收货人姓名
        mOrderUser = (TextView) mListHeadView.findViewById(R.id.user_name);
        // 收货人联系方式
        mOrderPhone = (TextView) mListHeadView.findViewById(R.id.phone_number);
        // 收货人联系地址
        mOrderAddress = (TextView) mListHeadView.findViewById(R.id.address_info);

        // 价格列表
        mGoodsList = (ListView) findViewById(R.id.container);

        // The back button just closes this screen.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private TextView mOrderAddress;
    private TextView mOrderPhone;
    private TextView mOrderUser;
    private TextView mExpressName;
    private TextView mExpressNumber;
    private TextView mShipDate;
    private TextView mOrderDate;
    private TextView mOrderShippFee;
    private TextView mOrderPrice;
    private TextView mOrderNumber;
    private View mListHeadView;
    private ImageView mBack;
    private TextView mTitle;
    private ListView mGoodsList;
    private ProgressBar mProgressBar;
}
