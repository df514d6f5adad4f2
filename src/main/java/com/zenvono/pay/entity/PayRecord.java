/*
 * Holds one spending or top-up record parsed from a JSON object. fromJson returns null when the
 * record has no id, and the other keys fall back to empty strings or 0.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 消费/充值记录
 */
public class PayRecord {
    private String id;
    private String orderId;
    private String title;
    private String feeText;
    /**
     * Unlike the four private fields, amount and createTime are public and have no getters.
     */
    public String amount;
    // 创建时间，单位秒
    public long createTime;

    /**
     * 解析一条记录，解析失败返回 null
     */
    public static PayRecord fromJson(JSONObject json) {
        try {
            PayRecord record = new PayRecord();
            // Only id uses a get call, so it alone can make the record fail.
            record.id = json.getString("id");
            record.orderId = json.optString("order_id");
            record.title = json.optString("title");
            record.feeText = json.optString("fee_text");
            record.amount = json.optString("amount");
            record.createTime = json.optLong("create_time");
            return record;
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    public String getFeeText() {
        return feeText;
    }
}
