/*
 * Adds a cancel path to SimpleCallback, whose invoke() signals that the real-name guide finished.
 */
package com.zenvono.pay.inter;

/**
 * 实名引导结束回调：invoke() 为引导成功，onGuideRealCancel() 为取消。
 */
public interface GuideRealListener extends SimpleCallback {
    void onGuideRealCancel();
}
