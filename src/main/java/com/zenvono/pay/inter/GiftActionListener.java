/*
 * A single callback that hands over the gift whose claim state changed, so a list can refresh that
 * entry.
 */
package com.zenvono.pay.inter;

import com.zenvono.pay.entity.GiftEntity;

/**
 * 礼包领取状态变化后通知列表刷新。
 */
public interface GiftActionListener {
    void onGiftChanged(GiftEntity gift);
}
