/*
 * Converts dp to pixels using the display density, rounding to the nearest pixel. It also sizes
 * announcement images to a fixed 16:9 ratio using integer arithmetic.
 */
package com.zenvono.pay.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DensityUtil {

    // 公告图片的宽高比（宽:高 = 16:9）
    private static final int IMAGE_RATIO_WIDTH = 16;
    private static final int IMAGE_RATIO_HEIGHT = 9;

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds instead of truncating: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    // 由公告图片高度求宽度
    public static int getImageWidth(int height) {
        // Multiplies before dividing to keep precision, then truncates: a height of 100 gives
        // 1600/9 = 177.
        return height * IMAGE_RATIO_WIDTH / IMAGE_RATIO_HEIGHT;
    }

    // 由公告图片宽度求高度
    public static int getImageHeight(int width) {
        return width * IMAGE_RATIO_HEIGHT / IMAGE_RATIO_WIDTH;
    }

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
