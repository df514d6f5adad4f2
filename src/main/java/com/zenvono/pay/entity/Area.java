/*
 * Serializable pair of a region name and its dialling code, so it can be passed in an Intent.
 */
package com.zenvono.pay.entity;

import java.io.Serializable;

/**
 * 手机号的国家/地区及区号
 */
public class Area implements Serializable {
    private String name;
    private String code;

    public Area(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
