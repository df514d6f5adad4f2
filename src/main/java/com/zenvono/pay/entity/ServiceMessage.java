/*
 * Holds one customer-service message: a numeric type, the text and a time string, fixed in the
 * constructor and read through getters.
 */
package com.zenvono.pay.entity;

/**
 * 客服消息：type 2 的内容加粗显示
 */
public class ServiceMessage {
    private int type;
    private String content;
    private String time;

    public ServiceMessage(int type, String content, String time) {
        this.type = type;
        this.content = content;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
