package com.zenvono.pay.entity;

import org.json.JSONObject;

/**
 * 更多游戏列表中的一个游戏
 */
public class GameInfo {
    private String iconUrl;
    private String name;
    private String type;
    // 安装包大小，单位字节
    private String size;
    private String info;
    private String downloadUrl;
    private String packageName;
    private String versionName;

    static GameInfo fromJson(JSONObject json) {
        GameInfo game = new GameInfo();
        game.iconUrl = json.optString("icon_url");
        game.name = json.optString("name");
        game.type = json.optString("type");
        game.size = json.optString("size", "0");
        game.info = json.optString("info");
        game.downloadUrl = json.optString("download_url");
        game.packageName = json.optString("package_name");
        game.versionName = json.optString("version");
        return game;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getInfo() {
        return info;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }
}
