// 宿主游戏（示例）：cocos2d-x Lua 游戏的主界面，只做游戏接入 SDK 的那几步（OBB 解包、平台初始化）。不属于 SDK 本身。
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.game.platform.PlatformZhangyou;

import kr.raldaria.utils.ObbUtil;

public class AppActivity extends Activity {

    private static AppActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ObbUtil.initObb(this);
        PlatformZhangyou.initPlatform(this);
    }

    /** ObbUtil 读不到 OBB 文件时调用：向玩家申请存储权限 */
    public static void getPermissions() {
        if (instance != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            instance.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}
