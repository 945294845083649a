/*
 * Shows one order that is waiting to ship and lets the user record the carrier and tracking number
 * for it. Like the unpaid-order screen, it fetches the order details on start and fills a goods
 * list and its header. It also loads a cached list of courier names into mItems, which both
 * carrier pickers offer. The header form posts the carrier and number through submit and
 * requestService; on success the header switches to its shipped state and shows the returned ship
 * time and fee. The pencil dialog re-posts edited carrier details through requestDelivery. The
 * delivery number and name shown in the header are what the logistics screen receives.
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
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ToShipOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Views from the shipped state: the delivery number and courier name double as the current
	 * shipment data that checkLogistics and the edit dialog read.
	 */
	private ImageView mBack;
	private TextView mTitle;
	private ListView mGoodsList;
	private ProgressBar mProgressBar;
	private View mExpress;
	private RelativeLayout mCompanyInfo;
	private RelativeLayout mCourierInfo;
	private RelativeLayout mOrderDelivery;
	private RelativeLayout mOrderCourier;
	private RelativeLayout mOrderMoney;
	private TextView mStatusColor;
	private TextView mOrderStatus;
	private TextView mDeliveryTime;
	private ImageView mEditor;
	private TextView mDeliveryNumber;
	private TextView mDeliveryName;
	private TextView mLogistics;

	private View mListHeadView;
	private TextView mExpressName;
	/**
	 * Courier names parsed from the cached JSON. The list stays unset when the cache is empty or
	 * holds "[]".
	 */
	private List<String> mItems;
	private EditText mShippingNumber;
	private TextView mDeliveryMoney;
	/**
	 * These hold the last ship time and fee from a successful submit. If parsing the reply fails
	 * they keep their earlier values, which start as null and 0.0.
	 */
	private String shipping_time;
	private double shipping_free;
	private TextView mOrderNumber;
	private TextView mOrderPrice;
	private TextView mOrderDate;
	private TextView mOrderUser;
	private TextView mOrderPhone;
	private TextView mOrderAddress;
	private ImageView mIconUrgent;
	/**
	 * These are bound each time the edit dialog opens. requestDelivery reads them, so it depends
	 * on showEditDeliveryDialog having run first.
	 */
	private TextView expressName;
	private EditText expressNumber;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		JSONObject requestJsonBody = JsonUtils.makeJson("order_sn", getIntent()
				.getStringExtra("order_number")); 
		HttpHelper.sendPost("orderdetail", requestJsonBody,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						mProgressBar.setVisibility(View.GONE);
						mGoodsList.setVisibility(View.VISIBLE);
						JSONObject deEncryptJson = JsonUtils
								.deEncryptJson(responseResult.result);
						int headStatusCode = JsonUtils
								.getHeadStatusCode(responseResult.result); 
						// A non-success status leaves the list without an adapter and shows no
						// message.
						if (headStatusCode == Config.STATUS_SUCCESS) {
							OrderDetailModel orderDetailModel = parseOrderDetailJson(deEncryptJson);
							mGoodsList.setAdapter(new OrderGoodsListAdapter(
									ToShipOrderDetailActivity.this, orderDetailModel.body.goodslist));
							setListHeadData(orderDetailModel);
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException error, String msg) {
						mProgressBar.setVisibility(View.GONE);
						mGoodsList.setVisibility(View.VISIBLE);
						ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
								.getResource().getString(R.string.net_problem));
					}
				});
	}

	protected OrderDetailModel parseOrderDetailJson(JSONObject deEncryptJson) {
		return GsonUtils.fromJson(deEncryptJson.toString(), OrderDetailModel.class);
	}

	protected void setListHeadData(OrderDetailModel orderDetailModel) {
		ExpressInfo expressInfo = orderDetailModel.body.express;
        AddressInfo addressInfo = orderDetailModel.body.addressinfo;
		// The urgent icon is only ever made visible here, never hidden, because the header is
		// filled once per screen.
		if(expressInfo.getIs_tip()){
			mIconUrgent.setVisibility(View.VISIBLE);
		}
		// The order number is taken from the intent extra, not from the server reply.
		mOrderNumber.setText(getIntent().getStringExtra("order_number"));
		mOrderPrice.setText(expressInfo.getOrder_amount());
		mOrderDate.setText(expressInfo.getAdd_time());
		mOrderUser.setText(addressInfo.getConsignee());
		mOrderPhone.setText(addressInfo.getTel());
		mOrderAddress.setText(addressInfo.getAddress());
	}

	private void initView() {
		setContentView(R.layout.activity_order_to_ship);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mTitle.setText("订单详情");
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mGoodsList = (ListView) findViewById(R.id.container);
		mListHeadView = View.inflate(this, R.layout.head_to_ship, null);
		mIconUrgent = (ImageView) mListHeadView.findViewById(R.id.icon_urgent);
		mOrderNumber = (TextView) mListHeadView.findViewById(R.id.number_info);
		mOrderPrice = (TextView) mListHeadView.findViewById(R.id.amount_count);
		mOrderDate = (TextView) mListHeadView.findViewById(R.id.order_date);
		mOrderUser = (TextView) mListHeadView.findViewById(R.id.user_name);
		mOrderPhone = (TextView) mListHeadView.findViewById(R.id.phone_number);
		mOrderAddress = (TextView) mListHeadView.findViewById(R.id.address_info);
		// The false flag keeps the header from acting as a clickable row. It must be added before
		// the adapter that initData sets later.
		mGoodsList.addHeaderView(mListHeadView, null, false);
		// The lookup runs through the list, whose search includes the header views registered just
		// above, so it has to follow addHeaderView.
		mExpress = mGoodsList.findViewById(R.id.in_choose);
		mExpressName = (TextView) mExpress.findViewById(R.id.choose_company);
		mShippingNumber = (EditText) findViewById(R.id.edit_order_number);
		mCompanyInfo = (RelativeLayout) mListHeadView.findViewById(R.id.rl_company_info);
		mCourierInfo = (RelativeLayout) mListHeadView.findViewById(R.id.rl_courier_info);
		mOrderDelivery = (RelativeLayout) mListHeadView.findViewById(R.id.rl_order_delivery);
		mOrderCourier = (RelativeLayout) mListHeadView.findViewById(R.id.rl_order_courier);
		mOrderMoney = (RelativeLayout) mListHeadView.findViewById(R.id.rl_order_carriage);
		mStatusColor = (TextView) mListHeadView.findViewById(R.id.status_color);
		mOrderStatus = (TextView) mListHeadView.findViewById(R.id.order_statu);
		mDeliveryTime = (TextView) mListHeadView.findViewById(R.id.delivery_date);
		mEditor = (ImageView) mListHeadView.findViewById(R.id.editor);
		mDeliveryNumber = (TextView) mListHeadView.findViewById(R.id.express_number);
		mDeliveryName = (TextView) mListHeadView.findViewById(R.id.courier_name);
		mLogistics = (TextView) mListHeadView.findViewById(R.id.check_logistics);
		mDeliveryMoney = (TextView) mListHeadView.findViewById(R.id.freight_count);
		// One listener, the activity's onClick, serves all three controls and routes by view id.
		mExpress.setOnClickListener(this);
		mLogistics.setOnClickListener(this);
		mEditor.setOnClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		String expressNameJson = FileUtils.getExpressJson(this);
		// An empty string and "[]" both skip parsing, so mItems is only set when the cache holds
		// at least one name.
		if (!TextUtils.isEmpty(expressNameJson)
				&& !"[]".equals(expressNameJson)) {
			parseJson(expressNameJson);
		}
	}

	private void checkLogistics() {
		Intent intent = new Intent(this, LogisticsInfoActivity.class);
		// The logistics screen gets whatever the header currently shows, which is either the
		// submitted values or the last values saved from the edit dialog.
		intent.putExtra("invoice_no", mDeliveryNumber.getText().toString());
		intent.putExtra("shipping_name", mDeliveryName.getText().toString());
		startActivity(intent);
	}

	protected void showEditDeliveryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A new dialog view is inflated on each call, and the expressName and expressNumber fields
		// are pointed at it.
		final View v = View.inflate(this, R.layout.dialog, null);
		final View selectExpress = v.findViewById(R.id.select_express);
		expressName = (TextView) selectExpress
				.findViewById(R.id.choose_company);
        expressNumber = (EditText) v.findViewById(R.id.edit_order_number);
		// The dialog opens pre-filled with the header's current carrier and number.
		expressName.setText(mDeliveryName.getText().toString());
		expressNumber.setText(mDeliveryNumber.getText().toString());
		selectExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation loadAnimation = AnimationUtils.loadAnimation(
						ToShipOrderDetailActivity.this, R.anim.rotate_arrow);
				selectExpress.findViewById(R.id.arrow).startAnimation(
						loadAnimation);
				// The popup is as wide as the picker row it drops below and lists the cached names
				// in mItems.
				MyPopupWindow popupWindow = new MyPopupWindow(
						ToShipOrderDetailActivity.this,
						selectExpress.getWidth(), 640, mItems);
				popupWindow.showAsDropDown(selectExpress, 0, 0);
				popupWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								// On dismiss, the reverse animation turns the arrow back to how it
								// was before the popup opened.
								Animation loadAnimation = AnimationUtils
										.loadAnimation(
												ToShipOrderDetailActivity.this,
												R.anim.rotate_reverse_arrow);
                                selectExpress.findViewById(R.id.arrow).startAnimation(loadAnimation);
                            }
                        });
                popupWindow
                        .setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
                            @Override
                            public void click(int position, View view) {
                                // A choice only changes the dialog's carrier text. Nothing is sent
                                // until the confirm button is pressed.
                                expressName.setText(mItems.get(position));
                            }
                        });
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
				// Both the carrier and the number must be non-blank after trimming, or a toast is
				// shown instead of a request.
				if (TextUtils.isEmpty(expressName.getText().toString().trim())
						|| TextUtils.isEmpty(expressNumber.getText()
								.toString().trim())) {
					ToastUtils.showSafeTost(UIUtils.getContext(), "请填写完整的快递信息");
					return;
				}
				DialogUtils.showProcessDialog(ToShipOrderDetailActivity.this,
						"提交中...");
				// The progress dialog opened above is closed by whichever callback requestDelivery
				// receives.
				requestDelivery();
			}
		});
		builder.create().show();
	}

	protected void requestDelivery() {
		// The request carries three keys: expressname, expressnumber and order_sn. The order comes
		// from the same intent extra used at load time.
		JSONObject makeJson = JsonUtils.makeJson("expressname", expressName
				.getText().toString(), "expressnumber", expressNumber.getText()
				.toString(), "order_sn", getIntent().getStringExtra(
				"order_number"));
		HttpHelper.sendPost("express", makeJson,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						DialogUtils.dismissProcessDialog();
						// The header is updated only after the server accepts the change, so a
						// rejected edit leaves the old values on screen.
						if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
							mDeliveryNumber.setText(expressNumber.getText()
									.toString());
							mDeliveryName.setText(expressName.getText()
									.toString());
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.dismissProcessDialog();
						ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
								.getResource().getString(R.string.net_problem));
					}
				});
	}

	private void parseJson(String expressNameJson) {
		Gson gson = new Gson();
		// The TypeToken holds the List<String> element type, which Gson cannot otherwise recover
		// because of type erasure.
		mItems = gson.fromJson(expressNameJson, new TypeToken<List<String>>() {
		}.getType());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.in_choose:
			showExpressPicker();
			break;
		case R.id.check_logistics:
			checkLogistics();
			break;
		case R.id.editor:
			showEditDeliveryDialog();
			break;
		}
	}

	/**
	 * Works like the dialog picker but is anchored to the header's carrier row, and a choice
	 * writes into mExpressName.
	 */
	private void showExpressPicker() {
		Animation loadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_arrow);
		mExpress.findViewById(R.id.arrow).startAnimation(loadAnimation);
		MyPopupWindow popupWindow = new MyPopupWindow(this, mExpress.getWidth(),
				640, mItems);
		popupWindow.showAsDropDown(mExpress, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Animation loadAnimation = AnimationUtils.loadAnimation(
						ToShipOrderDetailActivity.this, R.anim.rotate_reverse_arrow);
				mExpress.findViewById(R.id.arrow).startAnimation(
                        loadAnimation);
            }
        });
        popupWindow.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
            @Override
            public void click(int position, View view) {
                mExpressName.setText(mItems.get(position));
            }
        });
    }

	public void submit(View view) {
		// Both the chosen carrier and the typed number must be non-blank after trimming before
		// anything is sent.
		if (TextUtils.isEmpty(mExpressName.getText().toString().trim())
				|| TextUtils.isEmpty(mShippingNumber.getText().toString()
						.trim())) {
			ToastUtils.showSafeTost(UIUtils.getContext(), "请填写完整的快递信息");
			return;
		}
		DialogUtils.showProcessDialog(this, "提交中...");
		requestService();
	}

	private void requestService() {
		// The payload is the same as requestDelivery's, but it is read from the header form
		// instead of from the edit dialog.
		JSONObject makeJson = JsonUtils.makeJson("expressname", mExpressName
				.getText().toString(), "expressnumber", mShippingNumber
				.getText().toString(), "order_sn", getIntent().getStringExtra(
				"order_number"));
		HttpHelper.sendPost("express", makeJson,
				new HttpHelper.SuccessCallBack() {
					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						DialogUtils.dismissProcessDialog();
						if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
							// Only an accepted shipment switches to the shipped layout.
							setSubmitView();
							JSONObject object = JsonUtils
									.deEncryptJson(responseResult.result);
							// Any JSONException skips the rest of this block, so the labels below
							// show the previous values, which are null and 0.0 the first time.
							try {
								JSONObject body = object.getJSONObject("body");
								shipping_time = body
										.getString("shipping_time");
								shipping_free = body.getDouble("shipping_free");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							mDeliveryTime.setText(shipping_time);
							// The fee is shown through double-to-string conversion, so a value of
							// 10 shows as "10.0" and 12.5 as "12.5".
							mDeliveryMoney.setText(shipping_free + "");
							ToastUtils.showSafeTost(
									ToShipOrderDetailActivity.this,
									JsonUtils.getMsg(responseResult.result));
						}
					}
				}, new HttpHelper.FailureCallBack() {
					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.dismissProcessDialog();
						ToastUtils.showSafeTost(
								ToShipOrderDetailActivity.this,
								JsonUtils.getMsg(msg));
					}
				});
	}

	protected void setSubmitView() {
		// Hides the carrier entry rows, shows the shipped rows and copies the trimmed form values
		// into the delivery labels. The edit dialog and checkLogistics then read those labels.
		mCompanyInfo.setVisibility(View.GONE);
		mCourierInfo.setVisibility(View.GONE);
		mOrderDelivery.setVisibility(View.VISIBLE);
		mOrderCourier.setVisibility(View.VISIBLE);
		mOrderMoney.setVisibility(View.VISIBLE);
		mStatusColor.setBackgroundColor(UIUtils.getResource().getColor(
				R.color.arrived));
		mOrderStatus.setText("已发货");
		mDeliveryNumber.setText(mShippingNumber.getText().toString().trim());
		mDeliveryName.setText(mExpressName.getText().toString().trim());
	}
}
