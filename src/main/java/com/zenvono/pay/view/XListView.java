/*
 * A list with a collapsed header row above the data and a footer row below it. Dragging down at
 * the top stretches the header, and releasing past 60dp calls onRefresh; reaching the bottom or
 * tapping the footer calls onLoadMore. The header's layout height is the pull state, shared by
 * onTouchEvent and setHeaderHeight. The footer's state field gates every load trigger. The host
 * sets an IXListViewListener and, after each load, calls stopLoadMore or sets the footer to failed
 * or no-more through getFooterView.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 带下拉刷新头部（第 0 行）和加载更多底部的列表：滚到底部或点击底部时加载下一页
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private FooterView footerView;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	/**
	 * -1 means no gesture is being tracked. ACTION_DOWN, or else the first event of a gesture,
	 * sets the raw Y, so the first move gives a delta of 0 rather than a jump.
	 */
	private float lastY = -1;
	private int refreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = DensityUtil.dp2px(context, 60);
		View header = View.inflate(context, ResourceUtil.getLayoutId(context, "view_xlist_header"), null);
		headerContent = header.findViewById(ResourceUtil.getId(context, "ll_header_content"));
		headerHint = (TextView) header.findViewById(ResourceUtil.getId(context, "tv_header_hint"));
		// Starts collapsed and is added as unselectable, so the header is not treated as a
		// clickable item.
		setHeaderHeight(0);
		addHeaderView(header, null, false);
		footerView = new FooterView(context);
		footerView.setOnClickListener(this);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.showContent(enable);
		if (enable) {
			footerView.setState(FooterView.STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		// Only a LOADING footer is reset, so a FAILED or NO_MORE state that the host set after its
		// load survives this call.
		if (footerView.state == FooterView.STATE_LOADING) {
			footerView.setState(FooterView.STATE_NORMAL);
		}
	}

	public FooterView getFooterView() {
		return footerView;
	}

	private void startLoadMore() {
		// The state changes before the callback, so onScroll sees LOADING and cannot start a
		// second load meanwhile.
		footerView.setState(FooterView.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		headerHint.setText(ResourceUtil.getString(getContext(),
				lp.height > refreshHeight ? "af_release_refresh" : "af_pull_refresh"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int height = headerContent.getLayoutParams().height;
				// Upward drags are also consumed while the header is open, shrinking it back. The
				// 1.8 divisor adds resistance: a 90px finger drag grows the header by 50px.
				if (pullRefreshEnable && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
					setHeaderHeight((int) (height + deltaY / 1.8f));
					// Keeps the list at its first row while the header grows; returning true stops
					// super from also scrolling the list by the same drag.
					setSelection(0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 松手：拉过阈值则刷新，头部收起
				if (headerContent.getLayoutParams().height > refreshHeight && listener != null) {
					listener.onRefresh();
				}
				// The header snaps shut at once, with no animation, whether or not a refresh was
				// triggered.
				setHeaderHeight(0);
				lastY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 底部可见且有数据时自动加载下一页
		if (pullLoadEnable && footerView.state == FooterView.STATE_NORMAL
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The counts include the header and footer rows, so with one of each a total of 2
			// means no data and nothing loads. Only a NORMAL footer starts a load, so repeated
			// scroll callbacks at the bottom do nothing while LOADING, FAILED or NO_MORE.
			startLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		if (footerView.state == FooterView.STATE_FAILED
				|| (pullLoadEnable && footerView.state == FooterView.STATE_NORMAL)) {
			// A FAILED footer retries on tap even when loading more is disabled; a NORMAL one
			// needs it enabled.
			startLoadMore();
		}
	}

	/**
	 * 列表底部。状态：0 查看更多，2 加载中，3 加载失败（点击重试），4 没有更多
	 */
	public static class FooterView extends LinearLayout {
		public static final int STATE_NORMAL = 0;
		public static final int STATE_LOADING = 2;
		public static final int STATE_FAILED = 3;
		public static final int STATE_NO_MORE = 4;
		int state = STATE_NORMAL;
		private View content;
		private View progressBar;
		private TextView hintView;

		FooterView(Context context) {
			super(context);
			View.inflate(context, ResourceUtil.getLayoutId(context, "view_xlist_footer"), this);
			content = findViewById(ResourceUtil.getId(context, "ll_footer_content"));
			progressBar = findViewById(ResourceUtil.getId(context, "pb_footer"));
			hintView = (TextView) findViewById(ResourceUtil.getId(context, "tv_footer_hint"));
			setState(STATE_NORMAL);
		}

		void showContent(boolean show) {
			content.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void setState(int state) {
			this.state = state;
			progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
			String name;
			if (state == STATE_LOADING) {
				name = "af_loading";
			} else if (state == STATE_FAILED) {
				name = "af_load_failed_retry";
			} else if (state == STATE_NO_MORE) {
				name = "af_no_more_data";
			} else {
				name = "af_load_more";
			}
			hintView.setText(ResourceUtil.getString(getContext(), name));
			// 失败和没有更多的提示在关闭加载更多后仍要显示
			if (state == STATE_FAILED || state == STATE_NO_MORE) {
				showContent(true);
			}
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		/**
		 * Called after the footer has switched to LOADING; the host ends that state with
		 * stopLoadMore or a footer setState.
		 */
		void onLoadMore();
	}
}
