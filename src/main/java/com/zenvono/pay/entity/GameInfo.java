/*
 * One game in the more-games list. The server fields are read by fromJson, and each missing key
 * becomes an empty string except size, which becomes "0". The download task, installed flag and
 * version mismatch are not in the JSON. They are set later through the setters, so a freshly
 * parsed game reports no task, not installed and no update needed.
 */
package com.zenvono.pay.entity;

import com.game.alarm.download.DownloadInfo;
import com.game.alarm.download.DownloadItem;
import com.game.alarm.download.GameItem;

import org.json.JSONObject;

/**
 * 更多游戏列表中的一个游戏
 */
public class GameInfo implements GameItem, DownloadItem {
    private String iconUrl;
    private String name;
    private String type;
    // 安装包大小，单位字节
    private String size;
    private String info;
    private String downloadUrl;
    private String packageName;
    private String versionName;
    // 下载与安装状态，由 GameAdapter 合并进来
    private DownloadInfo downloadInfo;
    private boolean installed;
    private boolean versionMismatch;

    /**
     * Package-private because GameListResponse is the caller that builds games from the list
     * array.
     */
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

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setTask(DownloadInfo task) {
        this.downloadInfo = task;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /** 已安装的版本与服务器版本不同，需要更新 */
    public boolean needsUpdate() {
        // This returns the flag set through setVersionMismatch. The versions are not compared
        // here.
        return versionMismatch;
    }

    public void setVersionMismatch(boolean mismatch) {
        this.versionMismatch = mismatch;
    }
}
