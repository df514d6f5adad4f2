/*
 * A 10 dp dot that adds itself to the anchor's parent RelativeLayout in its constructor. It starts
 * hidden and aligned to the anchor's top-right corner. setTipLayoutParams moves it to either top
 * corner, and show and hide only change its visibility.
 */
package com.zenvono.pay.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.utils.DensityUtil;
import com.zenvono.pay.utils.ResourceUtil;

/**
 * 悬浮球上的小红点，加在悬浮球所在的 RelativeLayout 中，贴在球的左上角或右上角
 */
public class RedPointView extends View {
	private ImageView anchor;

	public RedPointView(Activity activity, ImageView anchor) {
		super(activity);
		this.anchor = anchor;
		setBackgroundResource(ResourceUtil.getDrawableId(activity, "ic_red_point"));
		setVisibility(View.GONE);
		int size = DensityUtil.dp2px(activity, 10);
		((RelativeLayout) anchor.getParent()).addView(this, new RelativeLayout.LayoutParams(size, size));
		setTipLayoutParams(FloatBallManager.TipSide.right);
	}

	public void setTipLayoutParams(FloatBallManager.TipSide side) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_TOP, anchor.getId());
		// Passing 0 to addRule clears the opposite alignment, so switching sides never leaves both
		// left and right rules set.
		lp.addRule(RelativeLayout.ALIGN_LEFT, side == FloatBallManager.TipSide.left ? anchor.getId() : 0);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, side == FloatBallManager.TipSide.right ? anchor.getId() : 0);
		setLayoutParams(lp);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
