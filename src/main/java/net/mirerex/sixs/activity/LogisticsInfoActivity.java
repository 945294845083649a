/*
 * Shows shipment tracking for an invoice number and carrier name received as intent extras. On
 * start, requestService posts both to "shippinginfo". On a success status the progress bar is
 * hidden, the info area is shown, and the decrypted reply is parsed into ExpressProgressModel via
 * Gson. Either a list adapter over the entries or an empty-state text is then shown, and the
 * header is filled from the same two extras.
 */
package net.mirerex.sixs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.LogisticsInfoAdapter;
import net.mirerex.sixs.domain.ExpressProgressModel;
import net.mirerex.sixs.utils.GsonUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONObject;

public class LogisticsInfoActivity extends BaseActivity {

	private ImageView mBack;
	private TextView mTitle, mExpressName, mExpressNumber, mNoExpress;
	private ListView mExpressList;
	private ProgressBar mProgressBar;
	private RelativeLayout mContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before the request is sent, because the callbacks write into them.
		intiView();
		initData();
	}

	private void initData() {
		requestService();
	}

	private void requestService() {
		// The same two extras are sent in the request and later shown in the header, each as
		// whatever getStringExtra returns from the launching intent.
		JSONObject makeJson = JsonUtils.makeJson("invoice_no", getIntent().getStringExtra("invoice_no"),
				"shipping_name", getIntent().getStringExtra("shipping_name"));
		
		HttpHelper.sendPost("shippinginfo", makeJson, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// The body is decrypted before the status check, while the status code itself is
				// read from the raw result string.
				JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
				if (JsonUtils.getHeadStatusCode(responseResult.result) == Config.STATUS_SUCCESS) {
					mProgressBar.setVisibility(View.GONE);
					mContainer.setVisibility(View.VISIBLE);
					ExpressProgressModel expressProgressModel = parseListJson(deEncryptJson);
					// The empty state covers a null model, a missing body, a missing list or zero
					// entries; in each of these the ListView gets no adapter.
					if (expressProgressModel == null || expressProgressModel.body == null || 
							 expressProgressModel.body.list == null || expressProgressModel.body.list.size() <= 0) {
						mNoExpress.setVisibility(View.VISIBLE);
					} else {
						mExpressList.setAdapter(new LogisticsInfoAdapter(LogisticsInfoActivity.this,
								expressProgressModel.body.list));
					}
					// Runs in both branches, so the carrier and number appear even when there are
					// no tracking entries; the values come from the intent, not from the reply.
					setListHeadData(expressProgressModel);
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException e, String msg) {
				// On failure only the progress bar is hidden; the info container is not made
				// visible here, so the user sees the toast over the title bar.
				mProgressBar.setVisibility(View.GONE);
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
						.getResource().getString(R.string.net_problem));
			}
		});

	}

	protected void setListHeadData(ExpressProgressModel expressProgressModel) {
		mExpressName.setText(getIntent().getStringExtra("shipping_name"));
		mExpressNumber.setText(getIntent().getStringExtra("invoice_no"));
	}

	/**
	 * The JSONObject is turned back into a string so Gson can map it onto the model; the result
	 * goes back unchanged, and the caller null-checks it.
	 */
	protected ExpressProgressModel parseListJson(JSONObject deEncryptJson) {
		return GsonUtils.fromJson(deEncryptJson.toString(), ExpressProgressModel.class);
	}

	private void intiView() {
		setContentView(R.layout.activity_logistics_info);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mExpressList = (ListView) findViewById(R.id.container);
		mExpressName = (TextView) findViewById(R.id.express_name);
		mExpressNumber = (TextView) findViewById(R.id.express_number);
		mNoExpress = (TextView) findViewById(R.id.no_loglistics);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mContainer = (RelativeLayout) findViewById(R.id.rl_info);

		mTitle.setText("查物流");

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
