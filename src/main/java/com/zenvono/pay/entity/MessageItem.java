/*
 * Reads a message list from JSON array text into MessageItem objects, whose fields are fixed
 * except the read flag. parseList returns either the whole list or null.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：type 1 打开链接，2 显示 html 内容
 */
public class MessageItem {
    private String id;
    private int type;
    private String title;
    private String content;
    private String url;
    private boolean read;

    /**
     * 解析消息列表，code 不为 1 或解析失败时返回 null
     */
    public static List<MessageItem> parseList(int code, String data) {
        // A status other than 1 gives null, and so does any JSON error, so an empty list means the
        // server sent an empty array.
        if (code != 1) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(data);
            List<MessageItem> list = new ArrayList<MessageItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                MessageItem item = new MessageItem();
                // id is required: one element without it throws JSONException and the whole list
                // is dropped. The other keys fall back to defaults.
                item.id = json.getString("id");
                item.type = json.optInt("type");
                item.title = json.optString("title");
                item.content = json.optString("content");
                item.url = json.optString("url");
                // The server key is is_read, while the field is named read.
                item.read = json.optBoolean("is_read");
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Changes only this object; nothing here reports the new state to the server.
     */
    public void setRead(boolean read) {
        this.read = read;
    }
}
