/*
 * Checks the size text and percentage text of the download button: units step up every 1024 bytes,
 * and the percentage is done over total with one decimal.
 */
package com.zenvono.pay.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 下载按钮显示的大小与百分比规则 */
public class SizeFormatterTest {

    @Test
    public void sizeUnitsSwitchAtEachKilo() {
        assertEquals("1023B", SizeFormatter.formatFileSize(1023));
        assertEquals("1.5KB", SizeFormatter.formatFileSize(1536));
        assertEquals("2.0MB", SizeFormatter.formatFileSize(2L * 1024 * 1024));
    }

    @Test
    public void percentIsDoneOverTotalAndNeverShowsZeroOnceStarted() {
        assertEquals("25.0%", SizeFormatter.formatPercent(200, 50));
        // 1 of 100000 is 0.001%, yet it shows 0.1%, while zero done stays 0.0%.
        assertEquals("0.1%", SizeFormatter.formatPercent(100000, 1));
        assertEquals("0.0%", SizeFormatter.formatPercent(100, 0));
    }
}
