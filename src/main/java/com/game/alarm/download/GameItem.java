/*
 * Describes a downloadable game for the button helper: its saved download info, install and update
 * state, and identifying strings.
 */
package com.game.alarm.download;

/**
 * 可下载的游戏，DownloadButtonHelper 按它显示按钮和处理点击
 */
public interface GameItem {
    DownloadInfo getDownloadInfo();

    boolean isInstalled();

    boolean needsUpdate();

    String getName();

    String getDownloadUrl();

    String getPackageName();

    String getVersionName();
}
