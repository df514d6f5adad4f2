/*
 * Holds one invited player's role entry read from a JSON object, with public fields that callers
 * read directly.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 分享邀请列表中的一项：通过分享链接进入游戏的玩家角色
 */
public class ShareInviteBean {
    public String uid;
    public String roleId;
    public String roleName;
    public String zoneName;
    public int roleLevel;

    /**
     * 解析失败返回 null
     */
    public static ShareInviteBean initWithJson(JSONObject json) {
        // uid is the only required key; without it the method returns null, while missing role
        // fields become empty strings or 0.
        try {
            ShareInviteBean bean = new ShareInviteBean();
            bean.uid = json.getString("uid");
            bean.roleId = json.optString("role_id");
            bean.roleName = json.optString("role_name");
            bean.zoneName = json.optString("zone_name");
            bean.roleLevel = json.optInt("role_level");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
