/*
 * Runs a small state machine over touch events. onInterceptTouchEvent records where the finger
 * went down. On movement it lets startPull decide whether to take over the gesture. Once it has,
 * onTouchEvent updates the header or footer label. On release it either calls a listener and stays
 * REFRESHING, or resets to PULL_NONE. The header and footer only switch between GONE and VISIBLE;
 * nothing follows the finger.
 */
package net.mirerex.sixs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirerex.sixs.R;

/**
 * 上下拉刷新的容器：包住一个列表(AdapterView)，在它上面加头部、下面加尾部。
 * 列表在顶端时继续往下拉，松开后回调头部刷新；列表在底端时继续往上拉，松开后回调尾部加载。
 * 拉动距离不够时松开，什么也不做。刷新结束后由使用者调用onHeaderRefreshComplete/onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {

	/**没有拉动*/
	private static final int PULL_NONE = 0;
	/**正在往下拉*/
	private static final int PULL_DOWN = 1;
	/**正在往上拉*/
	private static final int PULL_UP = 2;
	/**正在刷新（等待使用者结束）*/
	private static final int REFRESHING = 3;
	/**松开后触发刷新所需的拉动距离(dp)*/
	private static final int REFRESH_DISTANCE_DP = 60;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private AdapterView<?> mAdapterView;
	/**
	 * Movement within the system touch slop never starts a pull, so taps and small jitters still
	 * reach the list.
	 */
	private int mTouchSlop;
	private int mRefreshDistance;
	/**
	 * Only PULL_NONE lets a new pull start; after REFRESHING nothing changes until
	 * onHeaderRefreshComplete or onFooterRefreshComplete sets it back.
	 */
	private int mState = PULL_NONE;
	/**按下时的y坐标*/
	private float mDownY;
	/**是否可以下拉刷新*/
	private boolean mIsRefreshAvailable = true;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Example: at density 2.0, a pull must reach 120 px past the down point before releasing
		// it refreshes.
		mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 布局中的列表是第一个AdapterView子控件
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		// The header and footer exist only from here on, so touch handling and the two complete
		// methods rely on inflation having finished.
		mHeaderView = inflate(getContext(), R.layout.pull_to_refresh_head, null);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.description);
		mHeaderView.setVisibility(GONE);
		// Index 0 places the header above the list; the footer, added without an index, goes after
		// every other child.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterView = inflate(getContext(), R.layout.pull_to_refresh_foot, null);
		mFooterText = (TextView) mFooterView.findViewById(R.id.description);
		mFooterView.setVisibility(GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down position is saved for every gesture, but the event is never taken, so the list
		// still receives it and can scroll or be tapped.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			return false;
		}
		// Moves are checked only while idle; when startPull returns true, the framework sends the
		// rest of the gesture to onTouchEvent instead of the list.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && mState == PULL_NONE) {
			return startPull(ev.getY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy is measured from the down point and is positive when the finger is below it.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// This view receives the gesture while still idle only when no child consumed it, for
			// example over an empty area, so the pull can still start here.
			if (mState == PULL_NONE) {
				startPull(dy);
			} else if (mState == PULL_DOWN) {
				// The label flips back and forth as the finger crosses mRefreshDistance, using the
				// same comparison as the release check below.
				mHeaderText.setText(dy >= mRefreshDistance ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else if (mState == PULL_UP) {
				// -dy is the upward distance; the footer switches between its two labels at the
				// same distance as the header.
				mFooterText.setText(-dy >= mRefreshDistance ? R.string.pull_to_refresh_tap_label
						: R.string.pull_to_refresh_load_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like UP, so a gesture ended by a parent still refreshes if it was
			// pulled far enough.
			if (mState == PULL_DOWN && dy >= mRefreshDistance) {
				mState = REFRESHING;
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				// startPull enters PULL_DOWN only while a header listener is set, which is what
				// this call depends on.
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (mState == PULL_UP && -dy >= mRefreshDistance) {
				mState = REFRESHING;
				mFooterText.setText(R.string.pull_to_refresh_refreshing_label);
				mOnFooterRefreshListener.onFooterRefresh(this);
			} else if (mState != REFRESHING) {
				mState = PULL_NONE;
				mHeaderView.setVisibility(GONE);
				mFooterView.setVisibility(GONE);
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps the rest of a started gesture coming to this view.
		return true;
	}

	/**
	 * 判断一次拉动能否开始：往下拉要求列表在顶端、可以下拉刷新且有监听；往上拉要求列表在底端且有监听。
	 * 
	 * @param dy 从按下到现在的y方向距离，正数为往下
	 * @return 是否开始拉动（开始后由本控件处理触摸）
	 */
	private boolean startPull(float dy) {
		// Example: with a slop of 16 px, a 20 px move down on a list at its top with a header
		// listener starts PULL_DOWN, while a 10 px move does not; the sign of dy means at most one
		// branch can match.
		if (dy > mTouchSlop && mIsRefreshAvailable && mOnHeaderRefreshListener != null && isListAtTop()) {
			mState = PULL_DOWN;
			mHeaderText.setText(R.string.pull_to_refresh_pull_label);
			mHeaderView.setVisibility(VISIBLE);
			return true;
		}
		// mIsRefreshAvailable gates only the header; pulling up ignores it.
		if (-dy > mTouchSlop && mOnFooterRefreshListener != null && isListAtBottom()) {
			mState = PULL_UP;
			mFooterText.setText(R.string.pull_to_refresh_load_label);
			mFooterView.setVisibility(VISIBLE);
			return true;
		}
		return false;
	}

	/**
	 * 列表是否已经显示到第一条并且第一条完全可见
	 */
	private boolean isListAtTop() {
		// An empty list counts as both at top and at bottom, so either pull can start on it.
		if (mAdapterView.getChildCount() == 0) {
			return true;
		}
		// The first row must be fully in view, with its top at or below the top padding rather
		// than partly scrolled off.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	/**
	 * 列表是否已经显示到最后一条并且最后一条完全可见
	 */
	private boolean isListAtBottom() {
		int childCount = mAdapterView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		// Example: with 20 items, a height of 400 and no padding, the list is at the bottom when
		// item 19 is visible and its bottom is at most 400.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& mAdapterView.getChildAt(childCount - 1).getBottom()
						<= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	/**
	 * 设置是否可以下拉刷新
	 */
	public void setIsRefershAvailable(boolean isRefreshAvailable) {
		mIsRefreshAvailable = isRefreshAvailable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 头部刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Until this is called after onHeaderRefresh, no new pull of either kind can start.
		mState = PULL_NONE;
		mHeaderView.setVisibility(GONE);
	}

	/**
	 * 尾部加载结束，收起尾部
	 */
	public void onFooterRefreshComplete() {
		mState = PULL_NONE;
		mFooterView.setVisibility(GONE);
	}

	/**
	 * 下拉刷新的监听
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载的监听
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
