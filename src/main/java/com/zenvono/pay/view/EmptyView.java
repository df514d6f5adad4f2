/*
 * Inflates a layout with loading, no-network and no-data children into itself and shows one of
 * them according to an integer state. State 2 hides the whole view. Taps on the no-network child
 * are passed to an optional listener.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 列表的空视图。状态：0 加载中，1 无网络（no_net 可点击重试），2 隐藏，3 无数据
 */
public class EmptyView extends FrameLayout implements View.OnClickListener {
	private View loadingView;
	private View noNetView;
	private View noDataView;
	private TextView emptyText;
	private NetErrorClickListener netErrorListener;

	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the inflated children directly under this FrameLayout,
		// so the findViewById calls below can reach them.
		View.inflate(context, ResourceUtil.getLayoutId(context, "view_empty"), this);
		loadingView = findViewById(ResourceUtil.getId(context, "loading"));
		noNetView = findViewById(ResourceUtil.getId(context, "no_net"));
		noDataView = findViewById(ResourceUtil.getId(context, "no_data"));
		emptyText = (TextView) findViewById(ResourceUtil.getId(context, "tv_empty"));
		noNetView.setOnClickListener(this);
	}

	/** 无数据时显示“暂无”加上该文字 */
	public void setEmptyText(String text) {
		emptyText.setText(String.format(ResourceUtil.getString(getContext(), "af_empty_data"), text));
	}

	public void setNetErrorListener(NetErrorClickListener listener) {
		this.netErrorListener = listener;
	}

	public void changeEmptyViewState(int state) {
		// State 2 is handled before the range check. It hides the whole view and leaves the
		// children's visibility as it was.
		if (state == 2) {
			setVisibility(View.GONE);
			return;
		}
		// Any state outside 0 to 3 is ignored, so the current display stays as it is.
		if (state < 0 || state > 3) {
			return;
		}
		setVisibility(View.VISIBLE);
		loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
		noNetView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (netErrorListener != null) {
			netErrorListener.onNetErrorClick(v);
		}
	}

	public interface NetErrorClickListener {
		void onNetErrorClick(View v);
	}
}
