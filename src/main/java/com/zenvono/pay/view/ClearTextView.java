/*
 * A TextView with a fixed clear icon on its right. On each touch release it reports whether the
 * release fell over the icon or somewhere else. The listener is optional, and normal touch
 * handling still runs afterwards.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenvono.pay.utils.ResourceUtil;

/**
 * 右侧带清除图标的文字行：点图标回调 onClearClick(true)，点其余部分回调 onClearClick(false)
 */
public class ClearTextView extends TextView {
	private Drawable clearDrawable;
	private OnClearTextViewClickListener listener;

	public ClearTextView(Context context) {
		this(context, null);
	}

	public ClearTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "ic_edit_clear"));
		Drawable[] drawables = getCompoundDrawables();
		// The WithIntrinsicBounds variant sets the icon's bounds, and the hit test reads its width
		// from those bounds.
		setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], clearDrawable, drawables[3]);
		setClickable(true);
	}

	public void setOnClearClickListener(OnClearTextViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			// The icon zone is the last icon-width pixels before the right padding: for a width of
			// 300, padding of 10 and icon width of 40, any x of 250 or more counts as the icon.
			boolean isClear = event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
			listener.onClearClick(isClear);
		}
		return super.onTouchEvent(event);
	}

	public interface OnClearTextViewClickListener {
		void onClearClick(boolean isClear);
	}
}
