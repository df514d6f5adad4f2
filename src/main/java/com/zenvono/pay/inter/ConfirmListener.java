/*
 * Implemented by callers of a confirmation dialog to react to its cancel button and its confirm
 * button.
 */
package com.zenvono.pay.inter;

/**
 * 确认对话框的取消 / 确定回调。
 */
public interface ConfirmListener {
    void OnCancelListener();

    void OnAffirmListener();
}
