/*
 * Shows a paged list of service orders filtered by the "type" and "state" intent extras, with
 * pull-to-refresh and load-more, and opens a matching detail screen when an item is tapped.
 * getDataFromService posts a "startlist" request. Its callbacks parse the reply with parseJson and
 * post either the item list or an ErrorMessageDataEvent to EventCenter. The handler bound in
 * setPTR then applies the result to the adapter and to the refresh and load-more widgets. The
 * request callbacks and that handler share pageNumber, mTotalPage and mActionType, so each
 * response sets them before it posts.
 */
package net.mirerex.sixs.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.MaintainAdapter;
import net.mirerex.sixs.domain.ErrorMessageDataEvent;
import net.mirerex.sixs.domain.HandleListInfo;
import net.mirerex.sixs.event.EventCenter;
import net.mirerex.sixs.event.SimpleEventHandler;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleStatusActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mInfoList;
	private String mToken;
	private String mServiceType;
	private List<HandleListInfo> mHandleList;
	private TextView mNoData;
	private MaintainAdapter maintainAdapter;
	private Intent mIntent;
	private String mClickedId;
	private String mHandleStatus;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private ImageView mBack;
	/**
	 * Last page loaded successfully; load-more requests pageNumber + 1, and a refresh that returns
	 * items resets it to 1.
	 */
	private int pageNumber = 1;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer mLoadMoreContainer;
	/**
	 * Action of the latest successful response, Config.PULL_UP or Config.PULL_DOWN; the list
	 * handler reads it to decide whether to clear the adapter first.
	 */
	private int mActionType;
	private View mNoOrederView;
	/**
	 * Page count from the last parsed reply's total_page; load-more stays enabled while pageNumber
	 * is below it.
	 */
	private int mTotalPage;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first, because setPTR, called from initData, attaches the adapter and
		// handlers to views that initView looks up.
		initView();
		initData();
	}

	private void initData() {
		// Falls back to an empty token when none is stored, and requests are still sent with it.
		mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		mServiceType = getIntent().getStringExtra("type");
		mHandleStatus = getIntent().getStringExtra("state");
		mHandleList = new ArrayList<HandleListInfo>();
		maintainAdapter = new MaintainAdapter(this, mHandleList, mServiceType);
		setPTR();
	}

	// actionType: 1为加载更多, 2为下拉刷新
	private void getDataFromService(int pageNum, final int actionType) {
		// The page number and the fixed page size of 10 are sent as strings.
		JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken, "type",
				mServiceType, "state", mHandleStatus, "page", pageNum + "",
				"pageSize", "10");
		HttpHelper.sendPost("startlist", requestJsonBody,
				new HttpHelper.SuccessCallBack() {

					@Override
					public void onSuccess(ResponseInfo<String> responseResult) {
						// The progress views are hidden on any reply, whether or not its status is
						// a success.
						mProgressBar.setVisibility(View.GONE);
						mProgressText.setVisibility(View.GONE);
						int statusCode = JsonUtils
								.getHeadStatusCode(responseResult.result);
						if (Config.STATUS_SUCCESS == statusCode) {
							mHandleList = parseJson(responseResult.result,
									mServiceType);
							// Recorded before posting so the list handler knows whether this batch
							// replaces or extends the adapter's items.
							mActionType = actionType;
							// Example: a load-more after page 1 requests page 2, and if that page
							// has items pageNumber becomes 2; a refresh with items sets it back to
							// 1.
							if (mHandleList != null && mHandleList.size() > 0) {
								if (actionType == Config.PULL_UP) {
									// 加载更多时增加页码
									pageNumber++;
								} else {
									pageNumber = 1;
								}
								EventCenter.getInstance().post(mHandleList);
							} else if (actionType == Config.PULL_DOWN) {
								// 如果是下拉刷新并且没数据则显示无订单的View
								mPtrFrameLayout.setVisibility(View.GONE);
								mNoOrederView.setVisibility(View.VISIBLE);
								// The list handler is not reached on this path, so the refresh
								// header is closed here directly.
								mPtrFrameLayout.refreshComplete();
							} else if (actionType == Config.PULL_UP) {
								// An empty load-more page reports an empty result and that no more
								// pages follow.
								mLoadMoreContainer.loadMoreFinish(true, false);
							}
						} else {
							ToastUtils.showSafeTost(HandleStatusActivity.this,
									JsonUtils.getMsg(responseResult.result));
							// 被拒绝的刷新或加载更多同样交给setPTR中注册的处理者结束
							EventCenter.getInstance().post(new ErrorMessageDataEvent(
									JsonUtils.getMsg(responseResult.result), actionType));
						}

					}
				}, new HttpHelper.FailureCallBack() {

					@Override
					public void onFailure(HttpException e, String msg) {
						// 刷新(2)或加载更多(1)失败，交给setPTR中注册的处理者
						EventCenter.getInstance().post(new ErrorMessageDataEvent(msg, actionType));
						mProgressBar.setVisibility(View.GONE);
						mProgressText.setVisibility(View.GONE);
						// The retry prompt reuses the no-data text view; tapping it restores the
						// progress views and reloads page 1 as a refresh.
						mNoData.setVisibility(View.VISIBLE);
						mNoData.setText(UIUtils.getContext().getResources()
								.getString(R.string.retry));
						mNoData.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mProgressBar.setVisibility(View.VISIBLE);
								mProgressText.setVisibility(View.VISIBLE);
								mNoData.setVisibility(View.GONE);
								getDataFromService(1, Config.PULL_DOWN);
							}
						});

						ToastUtils.showSafeTost(UIUtils.getContext(),
								UIUtils.getResource().getString(
										R.string.net_problem));
					}
				});
	}

	/**
	 * Builds HandleListInfo items from body.list of the decoded reply and also sets mTotalPage
	 * from body.total_page. Type "2" items also get name and other types don't. A JSONException
	 * stops parsing but keeps the items already added, so the result may be partial or empty. If
	 * total_page itself was not read, mTotalPage keeps its old value.
	 */
	protected List<HandleListInfo> parseJson(String result, String serviceType) {
		List<HandleListInfo> list = new ArrayList<HandleListInfo>();
		HandleListInfo info;
		JSONObject jsonObject = JsonUtils.deEncryptJson(result);
		if ("2".equals(serviceType)) {
			try {
				// 查询到得总页数
				mTotalPage = Integer.parseInt(jsonObject.getJSONObject("body")
						.getString("total_page"));

				JSONArray jsonArray = jsonObject.getJSONObject("body")
						.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					info = new HandleListInfo();
					JSONObject infoJsonObject = jsonArray.getJSONObject(i);
					info.setId(infoJsonObject.getString("id"));
					info.setUsername(infoJsonObject.getString("username"));
					info.setCarnum(infoJsonObject.getString("carnum"));
					info.setServicetype(infoJsonObject
							.getString("servicetype"));
					info.setName(infoJsonObject.getString("name"));
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				// 查询到的总页数
				mTotalPage = Integer.parseInt(jsonObject.getJSONObject("body")
						.getString("total_page"));
				JSONArray jsonArray = jsonObject.getJSONObject("body")
						.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					info = new HandleListInfo();
					JSONObject infoJsonObject = jsonArray.getJSONObject(i);
					info.setId(infoJsonObject.getString("id"));
					info.setUsername(infoJsonObject.getString("username"));
					info.setCarnum(infoJsonObject.getString("carnum"));
					info.setServicetype(infoJsonObject
							.getString("servicetype"));
					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	private void initView() {
		setContentView(R.layout.activity_deal_status);
		mTitle = (TextView) findViewById(R.id.title_text);
		setTitle();
		mNoData = (TextView) findViewById(R.id.no_data);
		mNoOrederView = findViewById(R.id.no_order);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressText = (TextView) findViewById(R.id.progress_text);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mInfoList = (ListView) findViewById(R.id.deal_status_list);
		// Item taps go to onItemClick below.
		mInfoList.setOnItemClickListener(this);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("CutPasteId")
	private void setPTR() {
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(
				R.id.load_more_list_view_ptr_frame);
		mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(
				R.id.load_more_list_view_container);

		// 阻尼系数越大，需要将下拉的距离越大
		mPtrFrameLayout.setResistance(2.0f);
		// A pull must reach 1.2 times the header height to trigger a refresh; both durations are
		// in milliseconds.
		mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrameLayout.setDurationToClose(200);
		mPtrFrameLayout.setDurationToCloseHeader(1000);
		// 松开后才刷新
		mPtrFrameLayout.setPullToRefresh(false);
		// 刷新的时候保持header
		mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
		// 用于记录上次更新时间
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list cannot scroll further up, that is,
				// when it is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mInfoList, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always reloads from page 1.
				getDataFromService(1, Config.PULL_DOWN);
			}

		});
		// 因为下拉的时候是将RefreshLayout下拉的，所以headerView处会出现空的View
		// 因此设置一个高为20dp的view填充空隙
		View headerMarginView = new View(this);
		headerMarginView
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay
								.dp2px(20)));
		// Added before setAdapter, which older ListView versions require for header views; it
		// takes position 0, which onItemClick skips.
		mInfoList.addHeaderView(headerMarginView);
		mInfoList.setAdapter(maintainAdapter);
		// Same view as mLoadMoreContainer, looked up again under the same id; it is kept in a
		// final local so the inner classes can use it.
		final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(
				R.id.load_more_list_view_container);
		// 使用默认的footerView
		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
					@Override
					public void onLoadMore(LoadMoreContainer loadMoreContainer) {
						// Requests the page after the last one loaded; pageNumber advances only
						// once that page comes back with items.
						getDataFromService(pageNumber + 1, Config.PULL_UP);
					}
				});

		// Receives the events posted by getDataFromService; tryToRegisterIfNot registers it for
		// this activity only if it is not registered yet.
		EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {

			public void onEvent(List<HandleListInfo> list) {
				mPtrFrameLayout.refreshComplete();
				// The first argument tells whether this batch is empty, the second whether more
				// pages remain. Example: with mTotalPage 3 and pageNumber 2 loading stays enabled,
				// and at pageNumber 3 it stops.
				loadMoreListViewContainer.loadMoreFinish(list.size() == 0,
						pageNumber < mTotalPage);
				// A refresh replaces the adapter's items, while a load-more appends to them
				// through updateData.
				if (mActionType == Config.PULL_DOWN) {
					loadMoreListViewContainer.removeFooterView();
					maintainAdapter.getInfoList().clear();
				}
				maintainAdapter.updateData(list);
				mLoadMoreContainer.setVisibility(View.VISIBLE);
				// 之前的刷新没有数据时隐藏了列表
				mPtrFrameLayout.setVisibility(View.VISIBLE);
				mNoOrederView.setVisibility(View.GONE);
			}

			public void onEvent(ErrorMessageDataEvent msg) {
				// A failed refresh shows a toast and closes the header; a failed load-more shows
				// the error text in the footer.
				if (msg.errType == Config.PULL_DOWN) {
					ToastUtils.showSafeTost(UIUtils.getContext(), "获取数据失败,请重试");
					mPtrFrameLayout.refreshComplete();
				} else {
					loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
				}
			}
		}).tryToRegisterIfNot();
		// Posted with zero delay so the auto refresh runs on a later turn of the main thread,
		// after setup finishes; it starts onRefreshBegin and with it the first page-1 load.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 0);

	}

	private void setTitle() {
		String handleStatus = getIntent().getStringExtra("state");
		// States 0 to 4 each have their own title, and any other value, including a missing extra,
		// gets the last one.
		if ("0".equals(handleStatus)) {
			mTitle.setText("未处理");
		} else if ("1".equals(handleStatus)) {
			mTitle.setText("处理中");
		} else if ("2".equals(handleStatus)) {
			mTitle.setText("未到店");
		} else if ("3".equals(handleStatus)) {
			mTitle.setText("已到店");
		} else if ("4".equals(handleStatus)) {
			mTitle.setText("已取消");
		} else {
			mTitle.setText("已回复");

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Service type 0, 1 or 2 selects the detail screen, and the order id and current state go
		// with it as the "id" and "state" extras.
		if (mServiceType.equals("0")) {
			mIntent = new Intent(this, MaintainDetailActivity.class);
		} else if (mServiceType.equals("1")) {
			mIntent = new Intent(this, InsuranceDetailActivity.class);
		} else if (mServiceType.equals("2")) {
			mIntent = new Intent(this, DrivingDetailActivity.class);
		}
		HandleListInfo info = (HandleListInfo) mInfoList
				.getItemAtPosition(position);
		// 顶部留白的headerView没有数据
		if (info == null) {
			return;
		}
		mClickedId = info.getId();
		mIntent.putExtra("id", mClickedId);
		mIntent.putExtra("state", mHandleStatus);
		startActivity(mIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, so closing a detail screen reloads
		// page 1 as a refresh.
		getDataFromService(1, Config.PULL_DOWN);
	}
}
