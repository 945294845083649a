/*
 * Lists the service requests of one type, ten per page, with pull-to-refresh and pull-up paging.
 * onCreate reads the "type" extra before building views, because the adapter is created with it.
 * initData then requests page 1. The success callback either appends a page (load) or replaces the
 * list (refresh/first load), and pageNumber records the last page loaded. A header pull reloads
 * page 1, a footer pull asks for pageNumber + 1, and a failure turns the no-data text into a retry
 * button that reloads page 1. Tapping a row opens ServiceManagementDetailActivity with that row's
 * id and the same type.
 */
package net.mirerex.sixs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.ServiceManagementAdapter;
import net.mirerex.sixs.domain.ServiceManagementInfo;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.HttpHelper.FailureCallBack;
import net.mirerex.sixs.utils.HttpHelper.SuccessCallBack;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;
import net.mirerex.sixs.view.PullToRefreshView;
import net.mirerex.sixs.view.PullToRefreshView.OnFooterRefreshListener;
import net.mirerex.sixs.view.PullToRefreshView.OnHeaderRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManagementHandleActivity extends BaseActivity implements
		OnItemClickListener {

	private static final int FIRST_PAGE = 1; // 首页
	private ListView mInfoList;
	private List<ServiceManagementInfo> mHandleList;
	private TextView mTitle;
	private String mToken;
	private PullToRefreshView mRefreshableView;
	private ProgressBar mProgressBar;
	private TextView mNoData;
	private TextView mProgressText;
	/**
	 * Last page merged into the list; it advances only when a load-more reply brings rows, and it
	 * resets to FIRST_PAGE on every refresh.
	 */
	private int pageNumber;
	private ServiceManagementAdapter serviceManagementAdapter;
	private ImageView mBack;
	private String mServiceType;
	private Intent mIntent;
	private String mClickedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView because initView hands mServiceType to the adapter.
		mServiceType = getIntent().getStringExtra("type");
		initView();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		pageNumber = FIRST_PAGE;
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");

		// The first load is sent as a refresh, so its reply also calls onHeaderRefreshComplete
		// even though no pull happened.
		getDataFromService(FIRST_PAGE, Config.REQUEST_TYPE_REFRESH);
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataFromService(int pageNum, final int requestType) {

		// The page number goes out as a string and the page size is fixed at ten.
		JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "type",
				mServiceType, "page", "" + pageNum, "pagesize", "10");

		HttpHelper.sendPost("servicelist", requestJsonBody,
				new SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {

						// Any reply, accepted or not, first clears the loading indicators and the
						// no-data text.
						mProgressBar.setVisibility(View.GONE);
						mProgressText.setVisibility(View.GONE);
						mNoData.setVisibility(View.GONE);

						String result = responseResult.result;

						int headStatusCode = JsonUtils
								.getHeadStatusCode(result);

						if (Config.STATUS_SUCCESS == headStatusCode) {
							List<ServiceManagementInfo> newData = parseJson(result);

							// pull up to load more
							if (Config.REQUEST_TYPE_LOAD == requestType) {
								mRefreshableView.onFooterRefreshComplete();
								// parseJson always returns a list, possibly empty. A non-empty
								// page advances pageNumber, e.g. from 2 to 3 after the request for
								// page 3 succeeds; an empty page leaves it, so the next pull asks
								// for the same page again.
								if (newData.size() != 0 && newData != null) {
									pageNumber++;
									mHandleList.addAll(newData);
								} else {
									ToastUtils
											.showSafeTost(
													UIUtils.getContext(),
													"没有更多数据了");
								}
							} else {// firstload or refresh
								if (requestType == Config.REQUEST_TYPE_REFRESH) { // refresh
									mRefreshableView.onHeaderRefreshComplete();
								}
								// A refresh restarts paging, so the next footer pull requests page
								// 2.
								pageNumber = FIRST_PAGE;
								// The list is replaced, not merged; the adapter gets the new list
								// at setData below.
								mHandleList = newData;

								if (mHandleList == null
										|| mHandleList.size() == 0) {
									mNoData.setVisibility(View.VISIBLE);
									mNoData.setText(UIUtils
											.getContext()
											.getResources()
											.getString(R.string.no_data));
									// The adapter is emptied too; the refresh view's visibility
									// stays as it was.
									serviceManagementAdapter.setData(mHandleList);
									// Returning here skips making the refresh view visible and
									// skips the setData call further down.
									return;
								}
							}

							mRefreshableView.setVisibility(View.VISIBLE);

							// mHandleList is still null before the first reply, which is why the
							// adapter was built with null in initView.
							if (null != mHandleList
									&& null != serviceManagementAdapter) {
								serviceManagementAdapter
										.setData(mHandleList);
							}
						} else {
							// 服务器拒绝：结束刷新，显示服务器的消息
							mRefreshableView.onHeaderRefreshComplete();
							// The request type is not checked on this path, so both the header and
							// the footer are told to finish.
							mRefreshableView.onFooterRefreshComplete();
							mNoData.setVisibility(View.VISIBLE);
							// The server's own message replaces the no-data text.
							mNoData.setText(JsonUtils.getMsg(result));
						}
					}
				}, new FailureCallBack() {
					@Override
					public void onFailure(HttpException e, String msg) {

						mProgressBar.setVisibility(View.GONE);
						mProgressText.setVisibility(View.GONE);

						mNoData.setVisibility(View.VISIBLE);
						mNoData.setText(UIUtils.getContext().getResources()
								.getString(R.string.retry));

						// A new listener is set on each failure, replacing the previous one; the
						// retry always reloads page 1, even after a failed load-more.
						mNoData.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								mProgressBar.setVisibility(View.VISIBLE);
								mProgressText.setVisibility(View.VISIBLE);

								mNoData.setVisibility(View.GONE);

								getDataFromService(FIRST_PAGE, Config.REQUEST_TYPE_REFRESH);
							}
						});

						// Only the spinner for the pull that started this request is stopped.
						if (requestType == Config.REQUEST_TYPE_REFRESH) { // refresh
							mRefreshableView.onHeaderRefreshComplete();

						} else if (Config.REQUEST_TYPE_LOAD == requestType) {
							mRefreshableView.onFooterRefreshComplete();
						}

					}
				});
	}

	/**
	 * 解析从服务器返回的数据
	 * 
	 * @param result
	 * @return
	 */
	protected List<ServiceManagementInfo> parseJson(String result) {

		// A JSONException aborts the loop but is caught, so items already built are kept. If the
		// third item lacks "status", only the first two are returned.
		List<ServiceManagementInfo> list = new ArrayList<ServiceManagementInfo>();

		try {
			JSONObject allJson = JsonUtils.deEncryptJson(result);
			JSONObject bodyJson = allJson.getJSONObject("body");
			JSONArray listJson = bodyJson.getJSONArray("list");
			for (int i = 0; i < listJson.length(); i++) {
				ServiceManagementInfo info = new ServiceManagementInfo();
				JSONObject jsonObject = listJson.getJSONObject(i);

				info.setCarNumber(jsonObject.getString("carnum"));
				info.setCarType(jsonObject.getString("name"));
				info.setHandlerName(jsonObject.getString("deal_name"));
				info.setServiceStatus(jsonObject.getString("status"));
				info.setId(jsonObject.getString("id"));

				list.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setContentView(R.layout.activity_sevice_communal);
		mTitle = (TextView) findViewById(R.id.title_text);
		setTitle();

		mNoData = (TextView) findViewById(R.id.no_data);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressText = (TextView) findViewById(R.id.progress_text);

		mBack = (ImageView) findViewById(R.id.btn_back);
		mInfoList = (ListView) findViewById(R.id.service_list);

		// mHandleList is null at this point; rows appear only after a reply calls setData.
		serviceManagementAdapter = new ServiceManagementAdapter(this,
				mHandleList, mServiceType);
		mInfoList.setAdapter(serviceManagementAdapter);
		mInfoList.setOnItemClickListener(this);

		mRefreshableView = (PullToRefreshView) findViewById(R.id.refreshable_view);
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRefreshableView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

				getDataFromService(FIRST_PAGE, Config.REQUEST_TYPE_REFRESH);
			}
		});

		mRefreshableView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {

						// Asks for the page after the last one merged, not a stored next-page
						// value.
						getDataFromService(pageNumber + 1, Config.REQUEST_TYPE_LOAD);
					}
				});
	}

	/**
	 * 设置title
	 */
	private void setTitle() {
		// Reads the extra directly, as in the detail screen; any other type keeps the layout's
		// title.
		String serviceType = getIntent().getStringExtra("type");

		if ("0".equals(serviceType)) {

			mTitle.setText("预约维保");
		}
		if ("1".equals(serviceType)) {

			mTitle.setText("保险询价");
		}
		if ("2".equals(serviceType)) {

			mTitle.setText("预约试驾");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mIntent = new Intent(this, ServiceManagementDetailActivity.class);
		// The row is taken through the adapter, so it must be a ServiceManagementInfo for the cast
		// to hold.
		ServiceManagementInfo info = (ServiceManagementInfo) mInfoList.getItemAtPosition(position);
		mClickedId = info.getId();
		mIntent.putExtra("id", mClickedId);
		// The type is passed on because the detail screen uses it for its title, its request and
		// which rows it hides.
		mIntent.putExtra("type", mServiceType);
		
		startActivity(mIntent);
	}
}
