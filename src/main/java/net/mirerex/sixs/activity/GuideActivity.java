/*
 * Shows the guide pages in a ViewPager with a row of indicator dots, one dot for each entry in
 * GuidePagerAdapter.IMG_IDS. initView finds the pager and dot container and builds the dots, and
 * initData then sets the adapter and registers this activity as the page listener. On each page
 * selection, all dots are reset and the one at the selected position is highlighted.
 */
package net.mirerex.sixs.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.GuidePagerAdapter;
import net.mirerex.sixs.utils.DensityUtils;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_guide);
		initView();
		initData();

	}

	private void initData() {
		mViewPager.setAdapter(new GuidePagerAdapter(this));
		mViewPager.setOnPageChangeListener(this);
	}

	private void initView() {
		setContentView(R.layout.activity_guide);
		mViewPager = (ViewPager) findViewById(R.id.guide_pager);
		mDotWraper = (LinearLayout) findViewById(R.id.dot_wraper);
		initDots();
	}

	private void initDots() {
		// The dot count is taken from the adapter's image array, not from the pager.
		int len = GuidePagerAdapter.IMG_IDS.length;
		ImageView v = null;
		for (int i = 0; i < len; i++) {
			v = new ImageView(this);
			// The first dot starts focused with no margin, to match page 0. Every later dot gets a
			// 30 dp left margin, which DensityUtils converts to pixels.
			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				v.setImageResource(R.drawable.dot_focus);
				v.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(DensityUtils.dp2px(this, 30), 0, 0, 0);
				v.setImageResource(R.drawable.dot_normal);
				v.setLayoutParams(lp);
			}
			mDotWraper.addView(v);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Resetting every dot before focusing one keeps exactly one dot highlighted, even when the
		// pager jumps several pages.
		clearDotStatus();
		setFocusedDot(position);
	}

	/**
	 * The position indexes a dot directly. getChildAt returns null past the last dot, so the pages
	 * must not outnumber the dots.
	 */
	private void setFocusedDot(int position) {
		((ImageView) mDotWraper.getChildAt(position))
				.setImageResource(R.drawable.dot_focus);
	}

	private void clearDotStatus() {
		int count = mDotWraper.getChildCount();
		for (int i = 0; i < count; i++) {
			((ImageView)mDotWraper.getChildAt(i)).setImageResource(R.drawable.dot_normal);
		}
	}

	private ViewPager mViewPager;
	private LinearLayout mDotWraper;
}
