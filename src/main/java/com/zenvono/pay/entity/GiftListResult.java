/*
 * Turns a gift-list response into a Data object holding game info, three counters and a list of
 * GiftEntity. parse is the only code here that fills it, and any failure collapses into a null
 * result rather than a partial one.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼包列表的返回
 */
public class GiftListResult {
    public Data data;

    /**
     * 解析礼包列表的 data，code 不为 1 或解析失败时返回 null
     */
    public static GiftListResult parse(int code, String json) {
        // Any status other than 1 counts as failure, and the JSON is not looked at.
        if (code != 1) {
            return null;
        }
        try {
            // The json argument must be the data object itself; text that is not a JSON object
            // throws and ends in null.
            JSONObject dataJson = new JSONObject(json);
            Data data = new Data();
            JSONObject gameJson = dataJson.optJSONObject("gameInfo");
            // When gameInfo is absent, the pre-built GameInfo stays with null fields, so
            // data.gameInfo itself is not null.
            if (gameJson != null) {
                data.gameInfo.iconUrl = gameJson.optString("iconUrl");
                data.gameInfo.name = gameJson.optString("name");
            }
            data.todayAddNum = dataJson.optInt("todayAddNum");
            data.giftNum = dataJson.optInt("giftNum");
            data.totalCount = dataJson.optInt("totalCount");
            JSONArray array = dataJson.optJSONArray("giftList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws for an element that is not an object, which discards
                    // the whole result instead of skipping that element.
                    data.giftList.add(GiftEntity.fromJson(array.getJSONObject(i)));
                }
            }
            GiftListResult result = new GiftListResult();
            result.data = data;
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Data {
        public GameInfo gameInfo = new GameInfo();
        public int todayAddNum;
        public int giftNum;
        public int totalCount;
        public List<GiftEntity> giftList = new ArrayList<GiftEntity>();
    }

    public static class GameInfo {
        public String iconUrl;
        public String name;
    }
}
