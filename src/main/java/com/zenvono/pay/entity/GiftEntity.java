/*
 * Holds one gift pack read from a JSON object. GiftListResult.parse builds each entry of its gift
 * list through fromJson, and callers then read the public fields directly.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 礼包
 */
public class GiftEntity {
    public int id;
    // 在礼包应用中打开时用的礼包 id
    public String giftId;
    public String title;
    public String content;
    // 礼包码
    public String code;
    public String usage;
    // 有效期，单位秒
    public long startTime;
    public long endTime;
    public boolean needBindPhone;
    public boolean needBindMail;
    public boolean received;
    public boolean openInApp;

    /**
     * Uses only opt getters, so a missing key gives 0, an empty string or false instead of an
     * exception. A null argument or a non-object array element fails in the caller instead.
     */
    static GiftEntity fromJson(JSONObject json) {
        GiftEntity gift = new GiftEntity();
        gift.id = json.optInt("id");
        gift.giftId = json.optString("giftId");
        gift.title = json.optString("title");
        gift.content = json.optString("content");
        gift.code = json.optString("code");
        gift.usage = json.optString("usage");
        gift.startTime = json.optLong("startTime");
        gift.endTime = json.optLong("endTime");
        gift.needBindPhone = json.optBoolean("needBindPhone");
        gift.needBindMail = json.optBoolean("needBindMail");
        gift.received = json.optBoolean("received");
        gift.openInApp = json.optBoolean("openInApp");
        return gift;
    }

    @Override
    public String toString() {
        return "GiftEntity{id=" + id + ", title=" + title + ", received=" + received + "}";
    }
}
