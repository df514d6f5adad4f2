package com.zenvono.pay.inter;

/**
 * 充值金额输入框把输入交给充值页面。
 */
public interface AmountInputCallback {
    // 自定义金额取代预设金额时清除预设选中
    void clearAmountSelection();

    // 传入整数金额字符串
    void setAmount(String amount);
}
