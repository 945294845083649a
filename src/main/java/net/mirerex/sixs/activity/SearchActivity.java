/*
 * Runs a paged search over one of three service kinds, picked by the "type" extra, and lists the
 * results under a header row. The user picks a condition in a popup, then types a value or picks a
 * date. Tapping search checks the input through getStatus and validate, resets the page, clears
 * the list and posts the first request. A footer pull then asks for pageNumber with the same key.
 * mSearchResults, pageNumber and key are shared by the click handlers and the response callbacks.
 * Whether mSearchWay is focusable decides if a tap opens the date picker.
 */
package net.mirerex.sixs.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.mirerex.sixs.Config;
import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.PopWindowAdapter;
import net.mirerex.sixs.adapter.SearchResultAdapter;
import net.mirerex.sixs.domain.SearchAppointModel;
import net.mirerex.sixs.domain.SearchResultInfo;
import net.mirerex.sixs.utils.GsonUtils;
import net.mirerex.sixs.utils.HttpHelper;
import net.mirerex.sixs.utils.JsonUtils;
import net.mirerex.sixs.utils.SPUtils;
import net.mirerex.sixs.utils.ToastUtils;
import net.mirerex.sixs.utils.UIUtils;
import net.mirerex.sixs.view.MyPopupWindow;
import net.mirerex.sixs.view.PullToRefreshView;

import org.json.JSONObject;

/**
 * 
 * 类名  SearchActivity
 * 功能   查询界面(包含预约保养、保险报价、预约代驾)
 *
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{
	private static final int FIRST_PAGE = 1;
	/**
	 * Holds the next page a footer load asks for: reset to FIRST_PAGE on each new search and
	 * raised by one after each non-empty page.
	 */
	private int pageNumber;
	private TextView mTitle;
	private ImageView mBack;
	private ListView mSearchResult;
	private RelativeLayout mSpinner;
	private EditText mSearchWay;
	private TextView mSearchCondition;
	private TextView mSearch;
	private List<String> mItems;
	private String mServiceType;
	private ProgressBar mProgressBar;
	private SearchResultAdapter searchResultAdapter;
	/**记录界面列表数据*/
	private List<SearchResultInfo> mSearchResults ;
	/**用来记录之前已经选择过的年份*/
	private int mInitYear;
	/**用来记录之前已经选择过的月份*/
	private int mInitMonth;
	/**用来记录之前已经选择过的日期*/
	private int mInitDay;
	/**
	 * Service code copied from mServiceType when a search passes validation, then reused by every
	 * footer load.
	 */
	private String key;
	private PullToRefreshView mRefreshableView;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initData() {
		pageNumber = FIRST_PAGE;
		mItems = new ArrayList<String>();//存储 spinner下拉控件的数据
		// The popup lists these in this order, but getStatus maps the chosen text to a code, not
		// its position, so these strings must stay equal to the ones compared in getStatus and in
		// the popup listener.
		mItems.add("按手机号查询");
		mItems.add("按时间查询");
		mItems.add("按车牌号查询");
		mItems.add("按联系人查询");
		
		//接收对应数据
		mServiceType = getIntent().getStringExtra("type");
		
		// 设置标题
		setTiltle(mServiceType);
		
		// The activity changes this list only in place, with clear and addAll followed by
		// notifyDataSetChanged, and never assigns a new list to the field.
		mSearchResults = new ArrayList<SearchResultInfo>();
		searchResultAdapter = new SearchResultAdapter(this,mSearchResults,mServiceType);
		mSearchResult.setAdapter(searchResultAdapter);
		
	}


	private void initView() {
		// Must run before any findViewById below, which look views up in this layout.
		setContentView(R.layout.activity_query);
		mTitle = (TextView) findViewById(R.id.title_text);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mSearchResult = (ListView) findViewById(R.id.search_result_list);
		mRefreshableView = (PullToRefreshView) findViewById(R.id.refreshable_view);
		//给listView加头
		mSearchResult.addHeaderView(View.inflate(this, R.layout.item_header, null));
		
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar); 
		
		mSpinner = (RelativeLayout) findViewById(R.id.rl_spinner);
		mSearchWay = (EditText) findViewById(R.id.et_appointment_time);
		// Starts non-focusable, the same state the time condition sets, and getStatus maps the
		// empty condition text to the time code "1", so the screen begins in date-picking mode.
		mSearchWay.setFocusable(false);
		mSearchCondition = (TextView) findViewById(R.id.choose_way);
		mSearch = (TextView) findViewById(R.id.tv_search);
		
		mSpinner.setOnClickListener(this);
		mSearchWay.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		//设置不可以下拉刷新
		mRefreshableView.setIsRefershAvailable(false);
		//设置上拉加载
		mRefreshableView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				
				//加载数据
				requestService(key, pageNumber, Config.REQUEST_TYPE_LOAD);
			}
		});
	}
	
	/**
	 * "0" gives the maintenance title and "1" the insurance title; any other value, null included,
	 * gives the driving title.
	 */
	private void setTiltle(String serviceType) {
		
		if ("0".equals(serviceType)) {//字符串的比较用 equals()
			
			mTitle.setText(R.string.appoint_maintain_search);//预约保养查询
			
		} else if ("1".equals(serviceType)) {
			
			mTitle.setText(R.string.insurance_price_search);//保险报价查询
		} else {
			
			mTitle.setText(R.string.appoint_driving_search);//预约代驾查询
		}
	}

	public void onClick(View v) {
		
		switch (v.getId()) 
		{
		case R.id.rl_spinner:
			
			//点击右侧spinder控件,弹出下拉菜单
			showPopwindow();
			
			break;
		
		case R.id.et_appointment_time:
			
			//点击edittext,判断是否可以设置数据
			//根据spinde中选择的,判断是否可以编辑
			//如果是按照时间查询,就 ,不能改,出现date控件
			//如果是其他的方式 ,就 可以输入
			if (!mSearchWay.isFocusable()) {
				
				//弹出时间选择框
				showDatePicker(R.id.rl_start_time);
			}
			
			break;
			
		case R.id.tv_search:
			
			//判断属于哪一种搜索   getStatus
			String status = getStatus();
			// getStatus only returns "0" to "3", so parseInt cannot throw here.
			int statusInt = Integer.parseInt(status);
			
			boolean flag = validate(statusInt);
			//验证数据的正确性,
			if (flag) {
				
				
				//根据界面不同,判断参数不同
				if ("0".equals(mServiceType)) {
					
					key = "0";
					
				} else if ("1".equals(mServiceType)) {
					key = "1";
				} else if ("2".equals(mServiceType)) {
					key = "2";
				}
				
				// 新的查询从第一页开始计页
				pageNumber = FIRST_PAGE;
				
				// 请求服务器 
				requestService(key, FIRST_PAGE, Config.REQUEST_TYPE_LOAD);
				
				// 清空数据
				mSearchResults.clear();
				searchResultAdapter.notifyDataSetChanged();
				
				//显示加载进度条
				mSearchResult.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				
			} 
			break;
		default:
			break;
		}
		
	}

	/**
	 * @param key
	 * @param pageNum
	 * @param requestType
	 */
	private void requestService(String key, int pageNum,final int requestType) {
		
		// 拼接json
		JSONObject makeJson = JsonUtils.makeJson("token",(String)SPUtils.get(this, "token", "") ,
				Config.KEY_SEARCH_TYPE,key,"condition",getStatus(), "value",mSearchWay.getText().toString(),
				"page",""+ pageNum);
		
		// 请求服务器
		HttpHelper.sendPost("yyinfo", makeJson, new HttpHelper.SuccessCallBack() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// 请求成功 
				
				// 加载显示数据,解析数据
				// 隐藏进度条
				mProgressBar.setVisibility(View.GONE);
				
				// For any head status other than 200, the progress bar is hidden, a footer load
				// ends, and the list and its data stay as they were.
				int headStatusCode = JsonUtils.getHeadStatusCode(responseResult.result);
				
				if (headStatusCode == Config.STATUS_SUCCESS) {
					
					
					// 3.显示数据
					// 解析数据
					JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
					
					//显示listview
					mSearchResult.setVisibility(View.VISIBLE);
					// 解析 json 对象 
					
					List<SearchResultInfo> newData = parseListJson(deEncryptJson);
					
					
					// Every caller in this class passes REQUEST_TYPE_LOAD, so this branch handles both a
					// new search and a footer load.
					if (Config.REQUEST_TYPE_LOAD == requestType) {
						
						//上拉刷新数据
						mRefreshableView.onFooterRefreshComplete();
						
						// 判断是否还有下一页
						if (newData==null || newData.size()==0) {
							
							// Returns before notifyDataSetChanged and without advancing
							// pageNumber. After a new search, the list was already cleared and
							// the adapter told.
							ToastUtils.showSafeTost(UIUtils.getContext(), "没有更多记录了");
							return ;
							
						}else {
							
							// After a first search that returns rows, pageNumber goes from 1 to 2,
							// so the next footer pull asks for page 2.
							pageNumber++;
							// 添加数据
							mRefreshableView.setVisibility(View.VISIBLE);
							mSearchResults.addAll(newData);
						}
					}
				
					searchResultAdapter.notifyDataSetChanged();
				} else {
					//上拉加载结束
					mRefreshableView.onFooterRefreshComplete();
				}
			}
		}, new HttpHelper.FailureCallBack() {
			
			@Override
			public void onFailure(HttpException e, String msg) {
				// 请求失败
				
				// 加载显示数据,解析数据
				// 隐藏进度条
				mProgressBar.setVisibility(View.GONE);
				//隐藏listView
				mSearchResult.setVisibility(View.GONE);
				//上拉刷新结束
				mRefreshableView.onFooterRefreshComplete();
				//toast提示,网络错误
				ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils.getResource().getString(R.string.net_problem));
			}
		});
	}

	/**
	 * Returns false and shows a toast when the value is not valid for condition code statusInt (0
	 * to 3). Any other code passes.
	 */
	private boolean validate(int statusInt) {
		
		String value = mSearchWay.getText().toString();
		
		// 定义一个标记
		boolean flag = true;
		
		switch (statusInt) {
		
		case 0:
			// 按molie查询
			if (value == null || TextUtils.isEmpty(value)) {
				
				ToastUtils.showSafeTost(this, "手机号不能为空！");
				flag = false;
				
			}else if (value.length() != 11) {
				
				ToastUtils.showSafeTost(this, "你输入手机号长度不合法！");
				flag = false;
				
			}else {
				
				//验证电话号码的正确性
				String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
				
				  if (!value.matches(telRegex)) {
					
					  ToastUtils.showSafeTost(this, "你输入的手机号不合法！");
					  flag = false;
					  
				}
			}
			break;
		case 1:
			
			// 按时间查询
			if (value == null || TextUtils.isEmpty(value)) {
				
				ToastUtils.showSafeTost(this, "请输入要查询的时间！");
				flag = false;
			}
			break;
		case 2:
			
			// 按车牌号查询
			if (value == null || TextUtils.isEmpty(value)) {
				
				ToastUtils.showSafeTost(this, "请输入车牌号！");
				flag = false;
			}
			
			break;
		case 3:
			
			// 按联系人姓名查询
			if (value == null || TextUtils.isEmpty(value)) {
				
				ToastUtils.showSafeTost(this, "请输入联系人姓名！");
				flag = false;
			}
			break;
		default:
			break;
		}
		return flag;
	}
	
	/**
	 * @param deEncryptJson
	 */
	protected List<SearchResultInfo> parseListJson(JSONObject deEncryptJson) {
		
		// 解析json对象
		SearchAppointModel searchAppointModel = GsonUtils.fromJson(deEncryptJson.toString(), SearchAppointModel.class);
		
		// Gson maps the decrypted JSON into SearchAppointModel, and the list is taken from its
		// body.info.
		return  searchAppointModel.body.info;
	}

	/**
	 * Maps the condition label to a code: phone "0", time "1", plate "2", contact "3". Empty text
	 * also gives "1", and unknown text gives "0".
	 */
	private String getStatus() {
		String searchCondition = mSearchCondition.getText().toString().trim();
		String status ="0";
		if (searchCondition == null || TextUtils.isEmpty(searchCondition) || "按时间查询".equals(searchCondition)) {
			status = "1";
		} else if ("按联系人查询".equals(searchCondition)) {
			status="3";
		}else if ("按车牌号查询".equals(searchCondition)) {
			status="2";
		}else if ("按手机号查询".equals(searchCondition)) {
			status="0";
		}
		return status;
	}


	/**
	 * 弹窗
	 */
	private void showPopwindow() {
		
		// 前小箭头动画
		final Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_arrow);
		// Turns the arrow when the popup opens. The dismiss listener below plays the reverse
		// animation.
		mSpinner.findViewById(R.id.arrow).startAnimation(
				loadAnimation);
		
		// The popup is as wide as the spinner row, so it lines up directly beneath it.
		MyPopupWindow popupWindow = new MyPopupWindow(this, mSpinner.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, mItems);
		
		popupWindow.showAsDropDown(mSpinner, 0, 0);//以某个控件产生的事件为参照物,出现一个popupwindow
		
		// 监听pop消失
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {	
				final Animation loadAnimation = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.rotate_reverse_arrow);
				mSpinner.findViewById(R.id.arrow).startAnimation(loadAnimation);
			}
		});
		
		//设置选向条目的监听
		popupWindow.setOnItemClickListener(new PopWindowAdapter.onItemClickListener() {
			
			public void click(int position,View popView) {	
				
				//设置选中的条目到控件上
				mSearchCondition.setText(mItems.get(position));
				
				String searchCondition = mSearchCondition.getText().toString();
				
				if ("按时间查询".equals(searchCondition)) {
					System.out.println(mItems.get(position));
					// Turning focus off switches the field to date mode: the keyboard cannot edit
					// it, and onClick opens the picker.
					mSearchWay.setFocusable(false);
					mSearchWay.setText("");
					
					//设置提示数据
					mSearchWay.setHint("请选择申请时间");
					
				} else if ("按联系人查询".equals(searchCondition)) {
					
					// 重新获取焦点
					regetFocus();
					
					//设置提示数据
					mSearchWay.setHint("请输入联系人姓名");
					
				} else if ("按车牌号查询".equals(searchCondition)) {
					
					// 重新获取焦点
					regetFocus();
					
					//设置提示数据
					mSearchWay.setHint("请输入车牌号");
					
				} else if ("按手机号查询".equals(searchCondition)) {
					
					// 重新获取焦点
					regetFocus();
					
					//设置提示数据
					mSearchWay.setHint("请输入手机号");
				}
				
				// 当查询条件改变的时候做之前查询数据的清空
				if (mSearchResults!=null) {
					
					// Runs on every pick, even the same condition again. pageNumber is left alone,
					// because the next search resets it.
					mSearchResults.clear();
					
					if (searchResultAdapter!=null) {
						
						searchResultAdapter.notifyDataSetChanged();
					}
					
				}
			}
		});
	}
	
	/**
	 * Clears the field, makes it editable by touch again, moves focus to it and toggles the soft
	 * keyboard. If the keyboard is already showing, the toggle may hide it.
	 */
	private void regetFocus() {
		
		// 清空内容
		mSearchWay.setText("");
		// 获得焦点
		mSearchWay.setFocusable(true);
		mSearchWay.setFocusableInTouchMode(true);
		mSearchWay.requestFocus();
		mSearchWay.findFocus();
		// 输入法弹出
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Each call opens at today's date, because setInitDate reads the calendar just before. The
	 * date-set listener is null, so the chosen date is read from the picker in the positive
	 * button.
	 */
	private void showDatePicker(final int viewId) {
		setInitDate();
		// 创建一个DatePickDialog对象,默认使用当前时间
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				null, mInitYear, mInitMonth, mInitDay);

		// Stops a tap outside the dialog from dismissing it. Only the two buttons close it.
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (DialogInterface.BUTTON_POSITIVE == which) {
							DatePicker datePicker = datePickerDialog
									.getDatePicker();
							// DatePicker months start at 0, hence the +1. Parts are not
							// zero-padded, so picker month 2 and day 5 give text ending in "-3-5".
							String date = datePicker.getYear() + "-"
									+ (datePicker.getMonth() + 1) + "-"
									+ datePicker.getDayOfMonth();

							// 将时间设置给TextView
							mSearchWay.setText(date);
						}

					}
				});
		// Registered so a cancel button appears. Tapping it only dismisses the dialog and leaves
		// the field unchanged.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {// 取消按钮

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		datePickerDialog.show();
	}

	private void setInitDate() {
		Calendar c = Calendar.getInstance();
		mInitYear = c.get(Calendar.YEAR);
		mInitMonth = c.get(Calendar.MONTH); // 是从0开始的
		mInitDay = c.get(Calendar.DAY_OF_MONTH);
	}
}
