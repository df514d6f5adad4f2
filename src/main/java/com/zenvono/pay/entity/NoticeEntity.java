/*
 * Holds one announcement parsed from a JSON object, with fields that are only read through
 * getters. parse returns null when a required key is missing or the input cannot be read.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 公告：noticeWay 1 弹窗，2 图片，3 网页；freConfig 0 每次都显示
 */
public class NoticeEntity {
    private String id;
    private int noticeWay;
    private int freConfig;
    private String title;
    private String content;
    private String imageUrl;
    private String url;

    /**
     * 解析一条公告，解析失败返回 null
     */
    public static NoticeEntity parse(JSONObject json) {
        try {
            NoticeEntity notice = new NoticeEntity();
            // id and notice_way are read with get calls, so a notice without a display mode is
            // dropped rather than given a mode of 0.
            notice.id = json.getString("id");
            notice.noticeWay = json.getInt("notice_way");
            // A missing fre_config gives 0, which the class note says shows the notice every time.
            notice.freConfig = json.optInt("fre_config");
            notice.title = json.optString("title");
            notice.content = json.optString("content");
            notice.imageUrl = json.optString("image_url");
            notice.url = json.optString("url");
            return notice;
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public int getNoticeWay() {
        return noticeWay;
    }

    public int getFreConfig() {
        return freConfig;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
