/*
 * Card or voucher parsed from a JSON array. parseList reads every field with a default, so a
 * missing key gives 0, false or an empty string. The whole list comes back null when code is not 1
 * or the array or any element fails to parse. The class is Serializable so a card can be passed
 * between screens.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 卡券：type 1 礼品卡，2 游戏代金券
 */
public class CardInfo implements Serializable {
    private int type;
    private String title;
    private double amount;
    private String giftName;
    private String gameName;
    private String rule;
    // 有效期，单位秒，0 表示没有
    private long startTime;
    private long endTime;
    /**
     * The permanent flag comes separately from the times, which are 0 when not given.
     */
    private boolean permanent;

    /**
     * 解析卡券列表，code 不为 1 或解析失败时返回 null
     */
    public static List<CardInfo> parseList(int code, String data) {
        // Any code other than 1 returns null without looking at data, so callers cannot tell it
        // apart from a parse failure.
        if (code != 1) {
            return null;
        }
        try {
            // data must be a JSON array text; an object or a malformed string goes to the catch.
            JSONArray array = new JSONArray(data);
            List<CardInfo> list = new ArrayList<CardInfo>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, so one bad element discards
                // the whole list.
                JSONObject json = array.getJSONObject(i);
                CardInfo card = new CardInfo();
                card.type = json.optInt("type");
                card.title = json.optString("title");
                // A missing or non-numeric amount becomes 0 because of the explicit default.
                card.amount = json.optDouble("amount", 0);
                card.giftName = json.optString("gift_name");
                card.gameName = json.optString("game_name");
                card.rule = json.optString("rule");
                card.startTime = json.optLong("start_time");
                card.endTime = json.optLong("end_time");
                card.permanent = json.optBoolean("permanent");
                list.add(card);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getGameName() {
        return gameName;
    }

    public String getRule() {
        return rule;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isPermanent() {
        return permanent;
    }
}
