/*
 * Builds one equal-width TextView per adapter page and listens to the pager for selection changes.
 * It recolors the tabs and paints a 2dp bar under the current one. setViewPager must run after the
 * pager has its adapter, and tabs are built only there, so a change in page count needs another
 * call.
 */
package com.game.alarm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 的标签栏：标题取自 PagerAdapter.getPageTitle，点击切页，当前页标签变色并加下划线
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
	private static final int COLOR_SELECTED = Color.parseColor("#31b960");
	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private ViewPager pager;
	private final Paint indicatorPaint = new Paint();
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw unless this is cleared, and onDraw is where the underline is
		// painted.
		setWillNotDraw(false);
		indicatorPaint.setColor(COLOR_SELECTED);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// Vertical padding is five indicator heights, about 10dp.
		int padding = indicatorHeight * 5;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the strip evenly among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? COLOR_SELECTED : COLOR_NORMAL);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Guards draws that happen before setViewPager, or when the current page has no matching
		// tab.
		if (pager == null || pager.getCurrentItem() >= getChildCount()) {
			return;
		}
		View tab = getChildAt(pager.getCurrentItem());
		// The bar spans the tab's left and right edges along the bottom of the strip.
		canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
	}

	@Override
	public void onPageSelected(int position) {
		updateTabs();
	}

	/**
	 * Left empty, so the underline jumps on selection instead of following the swipe.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
