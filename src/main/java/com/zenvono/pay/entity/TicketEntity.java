/*
 * Holds one coupon with an id, a name and a numeric value; parseList builds a whole list of them
 * from a JSON array.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券：下单返回的 coupons 中的一项
 */
public class TicketEntity {
    private String id;
    private String name;
    private double value;

    /**
     * Unlike the other parsers this one catches nothing. A non-object element, a missing id or a
     * value that is not a number throws JSONException to the caller, and no partial list is
     * returned.
     */
    public static List<TicketEntity> parseList(JSONArray array) throws JSONException {
        List<TicketEntity> list = new ArrayList<TicketEntity>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            TicketEntity ticket = new TicketEntity();
            ticket.id = json.getString("id");
            ticket.name = json.optString("name");
            ticket.value = json.getDouble("value");
            list.add(ticket);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
