/*
 * Turns byte counts and progress ratios into short display strings with one decimal place.
 */
package com.zenvono.pay.utils;

import java.text.DecimalFormat;

/**
 * 功能描述：格式化文件大小
 */

public class SizeFormatter {

    // 格式化文件大小
    public static String formatFileSize(long size) {
        //保留一位小数
        DecimalFormat df = new DecimalFormat("##0.0");

        // Values under 1024 stay in whole bytes. For example, 1536 gives "1.5KB" and 3*1024*1024
        // gives "3.0MB".
        if (size >= 1024 && size < 1024 * 1024) {
            return df.format((double) size / 1024) + "KB";
        } else if (size >= 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return size + "B";
        }
    }

    public static String formatPercent(long total, long current) {
        DecimalFormat df = new DecimalFormat("##0.0");

        // The *10 and /10 cancel, leaving a percentage. For example, 1 of 10000 gives 0.01, which
        // formats as "0.0%" before the check below. Zero or negative progress gives "0.0%".
        double mul = (double)current * 100 * 10 / (double)total / 10;
        if (mul > 0) {
            String s = df.format(mul) + "%";
            if ("0.0%".equals(s)) s = "0.1%"; // >0但是显示0.0%，修改显示为0.1%
            return s;
        } else {
            return "0.0%";
        }
    }
}
