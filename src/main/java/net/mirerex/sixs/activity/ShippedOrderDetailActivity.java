/*
 * Shows one shipped order, loading its details by the order number from the launching intent into
 * a goods list and a non-selectable header that holds the order, courier and consignee fields.
 * initView must run before initData, because the network callbacks write into the views that
 * initView looks up. The cached courier names are parsed into mItems at startup and feed the
 * drop-down in the edit dialog. That dialog keeps its fields in expressName and expressNumber so
 * requestService can read them after confirm. On a successful submit the header shows the values
 * that were entered.
 */
package net.mirerex.sixs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.OrderGoodsListAdapter;
import net.mirerex.sixs.adapter.PopWindowAdapter;
import net.mirerex.sixs.domain.AddressInfo;
import net.mirerex.sixs.domain.ExpressInfo;
import net.mirerex.sixs.domain.OrderDetailModel;
import net.mirerex.sixs.utils.DialogUtils;
import net.mirerex.sixs.utils.FileUtils;
import net.mirerex.sixs.utils.GsonUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;
import net.mirerex.sixs.view.MyPopupWindow;

import org.json.JSONObject;

public class ShippedOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ProgressBar mProgressBar;
	private ListView mGoodsList;
	private TextView mTitle;
	private ImageView mBack;
	private View mListHeadView;
	private ImageView mEditExpress;
	private TextView mCheckLogistics;
	private TextView mExpressName, mExpressNumber;
	private TextView mOrderNumber, mOrderPrice, mOrderShippFee, mOrderDate,
			mShipDate;
	private TextView mOrderUser, mOrderPhone, mOrderAddress;
	/**
	 * Courier names from the file cache. Stays null when the cache is null, empty or "[]", and
	 * then the edit dialog offers no drop-down.
	 */
	private List<String> mItems;
	/**
	 * Fields of the most recently opened edit dialog. showEditDialog replaces them each time it
	 * runs, and requestService reads them, so they must be set before a submit.
	 */
	private TextView expressName;
	private EditText expressNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Posts the intent's order number under order_sn to orderdetail. Both callbacks hide the
	 * progress bar and reveal the list, but only a success status code leads to parsing and
	 * filling the views.
	 */
	private void initData() {
		// 加载数据
		String orderNumber = getIntent().getStringExtra("order_number");
		JSONObject requestJsonBody = JsonUtils.makeJson("order_sn",
				orderNumber);
		HttpHelper.sendPost("orderdetail", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						mProgressBar.setVisibility(View.GONE);
						mGoodsList.setVisibility(View.VISIBLE);

						// The body is decrypted before the status check, while the status itself
						// is read from the raw result string.
						JSONObject deEncryptJson = JsonUtils
								.deEncryptJson(responseResult.result);

						if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
							OrderDetailModel orderDetailModel = parseOrderDetailJson(deEncryptJson);
							// Replaces the null-backed placeholder adapter set in initView with
							// one that holds the real goods list.
							mGoodsList
									.setAdapter(new OrderGoodsListAdapter(
											ShippedOrderDetailActivity.this,
											orderDetailModel.body.goodslist));
							setListHeadData(orderDetailModel);
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {
						mProgressBar.setVisibility(View.GONE);
						mGoodsList.setVisibility(View.VISIBLE);
						ToastUtils.showSafeTost(
								UIUtils.getContext(),
								UIUtils.getResource().getString(
										R.string.net_problem));
					}
				});
	}

	/**
	 * Serialises the decrypted object back to text and maps the whole of it onto OrderDetailModel
	 * through GsonUtils.
	 */
	protected OrderDetailModel parseOrderDetailJson(JSONObject deEncryptJson) {
		return GsonUtils.fromJson(deEncryptJson.toString(), OrderDetailModel.class);
	}

	/**
	 * Reads the express and addressinfo sections of the body. The order number is taken from the
	 * intent rather than from the response.
	 */
	protected void setListHeadData(OrderDetailModel orderDetailModel) {
		ExpressInfo expressInfo = orderDetailModel.body.express;
		AddressInfo addressInfo = orderDetailModel.body.addressinfo;
		// 订单信息
		mOrderNumber.setText(getIntent().getStringExtra("order_number"));
		mOrderPrice.setText(expressInfo.getOrder_amount());
		mOrderShippFee.setText(expressInfo.getShipping_fee());
		mOrderDate.setText(expressInfo.getAdd_time());
		mShipDate.setText(expressInfo.getShipping_time());
		// 发货信息
		mExpressNumber.setText(expressInfo.getInvoice_no());
		mExpressName.setText(expressInfo.getName());
		// 收货信息
		mOrderUser.setText(addressInfo.getConsignee());
		mOrderPhone.setText(addressInfo.getTel());
		mOrderAddress.setText(addressInfo.getAddress());

	}

	private void initView() {
		setContentView(R.layout.activity_order_shipped);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mTitle.setText("订单详情");

		// ListView
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mGoodsList = (ListView) findViewById(R.id.container);
		mListHeadView = View.inflate(this, R.layout.head_shipped, null);
		// The header is added before any adapter is set, since older Android releases require that
		// order. Passing false for isSelectable keeps taps on the header from counting as list
		// selections.
		mGoodsList.addHeaderView(mListHeadView, null, false);
		// Placeholder adapter with a null list, so the header is visible until initData swaps in
		// the real goods.
		mGoodsList.setAdapter(new OrderGoodsListAdapter(this, null));

		mEditExpress = (ImageView) mGoodsList.findViewById(R.id.editor);
		mCheckLogistics = (TextView) mGoodsList
				.findViewById(R.id.check_logistics);

		mOrderNumber = (TextView) mListHeadView.findViewById(R.id.order_number);
		mOrderPrice = (TextView) mListHeadView.findViewById(R.id.amount_count);
		mOrderShippFee = (TextView) mListHeadView
				.findViewById(R.id.freight_count);
		mOrderDate = (TextView) mListHeadView.findViewById(R.id.order_date);
		mShipDate = (TextView) mListHeadView.findViewById(R.id.delivery_date);
		mExpressNumber = (TextView) mGoodsList
				.findViewById(R.id.express_number);
		mExpressName = (TextView) mGoodsList.findViewById(R.id.courier_name);

		mOrderUser = (TextView) mListHeadView.findViewById(R.id.user_name);
		mOrderPhone = (TextView) mListHeadView.findViewById(R.id.phone_number);
		mOrderAddress = (TextView) mListHeadView.findViewById(R.id.address_info);
		mEditExpress.setOnClickListener(this);
		mCheckLogistics.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShippedOrderDetailActivity.this.finish();

			}
		});
		// Courier names saved by the splash screen as a JSON array string. The list is parsed only
		// when it holds something other than an empty array.
		String expressJson = FileUtils.getExpressJson(this);

		if (expressJson != null && !TextUtils.isEmpty(expressJson)
				&& !"[]".equals(expressJson)) {
			parseJson(expressJson);
		}
	}

	/**
	 * Uses a TypeToken so Gson produces a List<String> from the JSON array text.
	 */
	private void parseJson(String expressJson) {
		Gson gson = new Gson();
		mItems = gson.fromJson(expressJson, new TypeToken<List<String>>() {
		}.getType());
	}

	/**
	 * Handles only the editor icon and the check-logistics link. The back button has its own
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_logistics:
			checkLogistics();
			break;
		case R.id.editor:
			showEditDialog();
			break;
		}

	}

	/**
	 * Sends the currently displayed invoice number and courier name as invoice_no and
	 * shipping_name, so any edit saved through requestService is picked up.
	 */
	private void checkLogistics() {
		Intent intent = new Intent(ShippedOrderDetailActivity.this,
				LogisticsInfoActivity.class);
		intent.putExtra("invoice_no", mExpressNumber.getText().toString());
		intent.putExtra("shipping_name", mExpressName.getText().toString());
		startActivity(intent);
	}

	/**
	 * Posts expressname, expressnumber and order_sn to express. Both callbacks dismiss the
	 * progress dialog opened by the positive button. On a non-success status the header stays
	 * unchanged and no message is shown.
	 */
	private void requestService() {
		JSONObject makeJson = JsonUtils.makeJson("expressname", expressName
				.getText().toString(), "expressnumber", expressNumber.getText()
				.toString(), "order_sn", getIntent().getStringExtra(
				"order_number"));
		HttpHelper.sendPost("express", makeJson, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				DialogUtils.dismissProcessDialog();
				if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
					mExpressNumber
							.setText(expressNumber.getText().toString());
					mExpressName.setText(expressName.getText().toString());
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtils.dismissProcessDialog();
				ToastUtils.showSafeTost(
						UIUtils.getContext(),
						UIUtils.getResource().getString(
								R.string.net_problem));
			}
		});
	}

	/**
	 * Builds a new dialog on every call, pre-filled from the header. It rebinds expressName and
	 * expressNumber to this dialog's views.
	 */
	private void showEditDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = View.inflate(this, R.layout.dialog, null);
		final View selectExpress = v.findViewById(R.id.select_express);
		expressName = (TextView) selectExpress.findViewById(R.id.choose_company);
		expressNumber = (EditText) v.findViewById(R.id.edit_order_number);
		// 设置文本内容为当前快递信息
		expressName.setText(mExpressName.getText());
		expressNumber.setText(mExpressNumber.getText());
		selectExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow turns when the drop-down opens and turns back in onDismiss.
				Animation animation = AnimationUtils.loadAnimation(
						ShippedOrderDetailActivity.this, R.anim.rotate_arrow);
				selectExpress.findViewById(R.id.arrow).startAnimation(animation);
				// Without loaded courier names the arrow still animates but no popup opens.
				if (mItems != null && mItems.size() > 0) {
					// The popup width is matched to the selector row so the list lines up under
					// it.
					final MyPopupWindow popupWindow = new MyPopupWindow(
							ShippedOrderDetailActivity.this,
							selectExpress.getWidth(), 640, mItems);
					popupWindow.showAsDropDown(selectExpress, 0, 0);
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							Animation animation = AnimationUtils.loadAnimation(
									ShippedOrderDetailActivity.this,
									R.anim.rotate_reverse_arrow);
							selectExpress.findViewById(R.id.arrow)
									.startAnimation(animation);
						}
					});

					popupWindow
							.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
								@Override
								public void click(int position, View view) {
									// Picking an entry only fills the dialog's name field. The
									// number stays free text.
									expressName.setText(mItems.get(position));
								}
							});
				}
			}
		});

		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both fields must be non-blank after trimming. AlertDialog buttons close the
				// dialog on click, so after the toast the user has to reopen it to retry.
				if (TextUtils.isEmpty(expressName.getText().toString().trim())
						|| TextUtils.isEmpty(expressNumber.getText().toString()
								.trim())) {
					ToastUtils.showSafeTost(UIUtils.getContext(), "请填写完整的快递信息");
				} else {
					// This progress dialog is dismissed in either callback of requestService.
					DialogUtils.showProcessDialog(
							ShippedOrderDetailActivity.this, "提交中...");

					requestService();

				}
			}
		});
		builder.create().show();
	}
}
