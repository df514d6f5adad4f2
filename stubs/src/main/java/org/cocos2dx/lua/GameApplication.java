// 宿主游戏（示例）：游戏的 Application，在启动时初始化 SDK。不属于 SDK 本身。
package org.cocos2dx.lua;

import android.app.Application;

import com.zenvono.pay.ZenvoNoSDK;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZenvoNoSDK.init(this);
    }
}
