/*
 * Shows one unpaid order: it fetches the order's details from the server and lists its goods under
 * a header that holds the order number, amount, date and consignee details. onCreate builds the
 * views first and then starts the request, so every field exists before either callback runs. A
 * successful reply is parsed into an OrderDetailModel, whose goods list feeds the adapter and
 * whose express and address parts fill the header. A failed request only shows a network message.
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
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONObject;

public class ToPayOrderDetailActivity extends BaseActivity {
    private ImageView mBack;
    private ListView mGoodsList;
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private View mListHeadView;
    private TextView mOrderNumber;
    private TextView mOrderPrice;
    private TextView mOrderDate;
    private TextView mOrderUser;
    private TextView mOrderPhone;
    private TextView mOrderAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the callbacks started by initData write to the views and header that
        // initView creates.
        initView();
        initData();
    }

    private void initData() {
        // The server expects the order under the key order_sn, while the screen receives it as the
        // intent extra order_number.
        JSONObject requestJsonBody = JsonUtils.makeJson("order_sn", getIntent()
                .getStringExtra("order_number"));
        HttpHelper.sendPost("orderdetail", requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        // Both callbacks hide the spinner and show the list, so the header appears
                        // even when no goods are loaded.
                        mProgressBar.setVisibility(View.GONE);
                        mGoodsList.setVisibility(View.VISIBLE);
                        JSONObject deEncryptJson = JsonUtils
                                .deEncryptJson(responseResult.result);
                        // The status code is read from the raw result, while the model is parsed
                        // from the decrypted JSON. A non-success code leaves the list without an
                        // adapter and shows no message.
                        if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
                            OrderDetailModel orderDetailModel = parseOrderDetailJson(deEncryptJson);
                            // A reply that parses to nothing, or has no body, leaves the header
                            // text blank and only shows a toast.
                            if (orderDetailModel == null || orderDetailModel.body == null) {
                                ToastUtils.showSafeTost(UIUtils.getContext(), "啥都么有");
                            } else {
                                mGoodsList.setAdapter(new OrderGoodsListAdapter(
                                        ToPayOrderDetailActivity.this, orderDetailModel.body.goodslist));
                                setListHeadData(orderDetailModel);
                            }
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mProgressBar.setVisibility(View.GONE);
                        mGoodsList.setVisibility(View.VISIBLE);
                        ToastUtils.showSafeTost(UIUtils.getContext(),
                                UIUtils.getResource().getString(
                                        R.string.net_problem));
                    }
                });
    }

    /**
     * Needs body.express and body.addressinfo to be present. The order number is taken from the
     * intent, not from the reply.
     */
    protected void setListHeadData(OrderDetailModel orderDetailModel) {
        ExpressInfo expressInfo = orderDetailModel.body.express;
        AddressInfo addressInfo = orderDetailModel.body.addressinfo;
        mOrderNumber.setText(getIntent().getStringExtra("order_number"));
        mOrderPrice.setText(expressInfo.getOrder_amount());
        mOrderDate.setText(expressInfo.getAdd_time());
        mOrderUser.setText(addressInfo.getConsignee());
        mOrderPhone.setText(addressInfo.getTel());
        mOrderAddress.setText(addressInfo.getAddress());
    }

    protected OrderDetailModel parseOrderDetailJson(JSONObject deEncryptJson) {
        // Gson maps the decrypted JSON onto OrderDetailModel by turning it back into text first.
        return GsonUtils.fromJson(deEncryptJson.toString(), OrderDetailModel.class);
    }

    private void initView() {
        setContentView(R.layout.activity_order_to_pay);
        mTitle = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.btn_back);
        mTitle.setText("订单详情");
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mGoodsList = (ListView) findViewById(R.id.container);
        mListHeadView = View.inflate(this, R.layout.head_to_pay, null);
        mOrderNumber = (TextView) mListHeadView.findViewById(R.id.order_number);
        mOrderPrice = (TextView) mListHeadView.findViewById(R.id.order_amount);
        mOrderDate = (TextView) mListHeadView.findViewById(R.id.order_date);
        mOrderUser = (TextView) mListHeadView.findViewById(R.id.user_name);
        mOrderPhone = (TextView) mListHeadView.findViewById(R.id.phone_number);
        mOrderAddress = (TextView) mListHeadView.findViewById(R.id.adress_info);
        // The false flag makes the header unselectable as a list row. It is added here, before any
        // adapter is set in the success callback.
        mGoodsList.addHeaderView(mListHeadView, null, false);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
