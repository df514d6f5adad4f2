/*
 * Holds the logged-in user's account data. fromJson builds it from the login response, the setters
 * update phone, email, real-name and binding state, and a RoleInfo can be attached after a role
 * report. Many getters are aliases, so the uid, the account name, the token and the phone can each
 * be read through several method names. The class is Serializable, and so is the attached
 * RoleInfo, so the whole object can be stored or passed as one value.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户信息：登录接口返回的 data，或 UserDao 中保存的用户
 */
public class UserInfo implements Serializable {
    private String uid;
    // 账号：name 存入数据库，username 和 account 与它是同一个值
    public String name;
    public String username;
    public String account;
    public String displayName;
    public String token;
    public String phone;
    /**
     * email, realName, idNumber, type and the binding flags are filled by fromJson. password,
     * realAccount, sonAccountNo and passedGuide have getters, but nothing in this class assigns
     * them, so they keep null or false.
     */
    private String email;
    private String password;
    private String realAccount;
    private String sonAccountNo;
    private boolean passedGuide;
    // 登录状态，对应数据库 online 列：1 已登录，0 未登录
    public int online;
    // 1 新注册，2 登录
    private int type;
    /**
     * Read from is_guest; a missing key gives 0.
     */
    public int isGuest;
    public String sid;
    private String realName;
    private String idNumber;
    public boolean realNameVerified;
    private boolean bindFacebook;
    private boolean bindGoogle;
    private RoleInfo roleInfo;

    /**
     * The single name argument fills name, username and account, so the three start out equal.
     */
    public UserInfo(String uid, String name, String token, String mobile) {
        this.uid = uid;
        this.name = name;
        this.username = name;
        this.account = name;
        this.token = token;
        this.phone = mobile;
    }

    /**
     * 解析登录返回的 data，解析失败返回 null
     */
    public static UserInfo fromJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // uid, username and token are required, so a response missing any of them returns
            // null. mobile is optional and becomes an empty string when it is missing or JSON
            // null.
            UserInfo user = new UserInfo(json.getString("uid"), json.getString("username"),
                    json.getString("token"), optString(json, "mobile"));
            user.displayName = optString(json, "nickname");
            user.email = optString(json, "email");
            user.isGuest = json.optInt("is_guest");
            user.type = json.optInt("type");
            user.realName = optString(json, "real_name");
            user.idNumber = optString(json, "id_number");
            user.realNameVerified = json.optBoolean("real_name_verified");
            user.bindFacebook = json.optBoolean("bind_facebook");
            user.bindGoogle = json.optBoolean("bind_google");
            return user;
        } catch (Exception e) {
            // Any exception, including one from data that is not a JSON object, ends in null.
            return null;
        }
    }

    // JSON 中的 null 当作空串
    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null. Plain optString would turn a
        // JSON null into the text null.
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * getId, getUid, getUserId and getOpenId all return the same uid.
     */
    public String getId() {
        return uid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return uid;
    }

    public String getOpenId() {
        return uid;
    }

    /**
     * getUsername, getUserName and getAccount all read the name field, not the username or account
     * fields, so a later write to either of those public fields does not show through these
     * getters.
     */
    public String getUsername() {
        return name;
    }

    public String getUserName() {
        return name;
    }

    public String getAccount() {
        return name;
    }

    public String getNickname() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRealAccount() {
        return realAccount;
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return token;
    }

    public String getForeignToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getLoginState() {
        return online;
    }

    /**
     * setLoginState and setStatus both write the online field, so either one changes the login
     * state.
     */
    public void setLoginState(int state) {
        this.online = state;
    }

    public void setStatus(int status) {
        this.online = status;
    }

    public int getType() {
        return type;
    }

    // 第三方登录：1 表示新注册的账号，与 type 是同一个值
    public int getState() {
        return type;
    }

    public int getIsGuest() {
        return isGuest;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setRealNameVerified(boolean verified) {
        this.realNameVerified = verified;
    }

    public void setRealNameAuthed(boolean authed) {
        this.realNameVerified = authed;
    }

    public boolean isBindFacebook() {
        return bindFacebook;
    }

    public void setBindFacebook(boolean bindFacebook) {
        this.bindFacebook = bindFacebook;
    }

    public boolean isBindGoogle() {
        return bindGoogle;
    }

    public void setBindGoogle(boolean bindGoogle) {
        this.bindGoogle = bindGoogle;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * Set after a role report; because RoleInfo is Serializable, it is serialized along with the
     * user.
     */
    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getSonAccountNo() {
        return sonAccountNo;
    }

    public boolean hasPassedGuide() {
        return passedGuide;
    }

    @Override
    public String toString() {
        // token 不写入日志
        return "UserInfo{uid=" + uid + ", name=" + name + ", displayName=" + displayName
                + ", online=" + online + ", type=" + type + ", isGuest=" + isGuest + "}";
    }
}
