/*
 * Parses the more-games reply. The body must be a JSON object whose code is 1, otherwise the
 * result is null. A missing data object leaves getData null. A missing list leaves an empty list.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏列表的返回：{code, msg, data{total, list}}
 */
public class GameListResponse {
    private Data data;

    /**
     * 解析整个返回体，code 不为 1 或解析失败时返回 null
     */
    public static GameListResponse parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // getInt throws when code is absent or not a number, and the catch turns that into
            // null as well.
            if (json.getInt("code") != 1) {
                return null;
            }
            GameListResponse response = new GameListResponse();
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                Data data = new Data();
                data.total = dataJson.optInt("total");
                JSONArray array = dataJson.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // One element that is not an object throws, and the whole response becomes
                        // null.
                        data.list.add(GameInfo.fromJson(array.getJSONObject(i)));
                    }
                }
                response.data = data;
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int total;
        /**
         * The list starts empty, so a Data object never returns a null list.
         */
        private List<GameInfo> list = new ArrayList<GameInfo>();

        public int getTotal() {
            return total;
        }

        public List<GameInfo> getList() {
            return list;
        }
    }
}
