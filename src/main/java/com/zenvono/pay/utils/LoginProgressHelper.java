/*
 * Lays a full-screen progress overlay over the Activity's content view, then animates a horizontal
 * bar from 0 to 100 over one second and removes the overlay. show must run before start: show
 * creates the overlay and bar that start's listeners use, and it records the target and the
 * hideTarget choice that the end listener reads to restore visibility. The completion callback
 * runs after the overlay is removed, on the thread that runs the animator.
 */
package com.zenvono.pay.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 注册成功后的“正在登录”进度：show 在界面上盖一层进度条，start 走完进度后在主线程回调 onComplete。
 */
public class LoginProgressHelper {

    /**
     * Length of the 0 to 100 animation, in milliseconds.
     */
    private static final long DURATION = 1000;

    private final Activity activity;
    private View target;
    private boolean hideTarget;
    private LinearLayout overlay;
    private ProgressBar progressBar;

    public interface Callback {
        void onComplete();
    }

    public LoginProgressHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param target     进度期间盖住的界面
     * @param onShown    进度层显示后执行
     * @param hideTarget 进度期间隐藏 target
     * @param blockTouch 进度层拦截点击，避免重复提交
     */
    public void show(View target, Runnable onShown, boolean hideTarget, boolean blockTouch) {
        this.target = target;
        this.hideTarget = hideTarget;
        overlay = new LinearLayout(activity);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        // A clickable overlay consumes touches, so views underneath cannot be tapped; passing
        // false lets taps reach them.
        overlay.setClickable(blockTouch);
        int padding = DensityUtil.dp2px(activity, 40);
        overlay.setPadding(padding, 0, padding, 0);
        TextView textView = new TextView(activity);
        textView.setText(ResourceUtil.getString(activity, "af_logging_in"));
        textView.setGravity(Gravity.CENTER);
        overlay.addView(textView);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        overlay.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The overlay goes into android.R.id.content, the FrameLayout that holds the Activity
        // layout. It is added last, so it draws above the existing views.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (hideTarget) {
            // INVISIBLE rather than GONE keeps the target's space, so the layout does not shift
            // while it is hidden.
            target.setVisibility(View.INVISIBLE);
        }
        onShown.run();
    }

    public void start(final Callback callback) {
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated values run from 0 to 100, matching setMax(100), so each value is
                // used directly as the progress.
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) overlay.getParent()).removeView(overlay);
                if (hideTarget) {
                    target.setVisibility(View.VISIBLE);
                }
                callback.onComplete();
            }
        });
        animator.start();
    }
}
