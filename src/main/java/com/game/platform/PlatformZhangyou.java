/*
 * Connects the Lua side of a Cocos2d-x game to the ZenvoNoSDK for login, payment, account
 * switching, role data and event reporting. All state is static. _gameActivity is set by
 * initPlatform or setCurrentActivity and must be set before the methods that touch the SDK or UI,
 * since they dereference it. _luaFunc holds the Lua callback handle that login and pay store.
 * Requests from Lua are posted to the activity's UI thread before the SDK is called. The listener
 * registered in initPlatform answers through recallLua, which queues the call onto the GL thread
 * via Cocos2dxGLSurfaceView. Events not tied to a request go to named Lua globals through
 * javaCallLuaFunc.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zenvono.pay.ZenvoNoSDK;
import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.LogUtil;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PlatformZhangyou {

    private static final String TAG = "JNI_GameSdk";

    /**
     * Handle for the pending login or pay result; recallLua releases it after one call, so each
     * stored handle serves a single result.
     */
    private static int _luaFunc;
    /**
     * Used for dialogs, toasts, UI-thread posting and every SDK call; the listener callbacks read
     * it when they run, so setCurrentActivity also redirects them.
     */
    private static Activity _gameActivity;

    /**
     * 设置回调函数
     */
    public static void setLuaFunc(final int luaFunc) {

        Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
        _luaFunc = luaFunc;
    }

    /**
     * 调用lua回调函数
     */
    public static void recallLua(final String data) {
        // Carries the handle and data into the GL-thread task; recallLua fills it from _luaFunc at
        // the moment of the call.
        class LuaRunnable implements Runnable {

            public LuaRunnable(int luaFunc, String data) {
                this.luaFunc = luaFunc;
                this.data = data;
            }

            public int luaFunc;
            public String data;

            public void run() {
                try {
                    Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc
                            + ";data=" + data);
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,
                            data);
                    // The handle is released right after the call, so it must not be called again
                    // and a later result needs a new setLuaFunc; if the call throws, the release
                    // is skipped and the error is logged.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        // Capturing _luaFunc now means a setLuaFunc made before the GL thread runs this task does
        // not redirect the queued result.
        LuaRunnable runnable = new LuaRunnable(_luaFunc, data);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }

    /**
     * 调用lua全局函数
     */
    public static void javaCallLuaFunc(final String luaFunctionName, final String value) {
        // Global functions are looked up by name and no handle is released, so they can be called
        // any number of times.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            public void run() {
                try {
                    Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value=" + value);
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 切换账号提示
     */
    public static void changeAccountTip() {
        // Built and shown on the caller's thread, unlike the entry points below that post to the
        // UI thread. setCancelable(false) leaves the confirm button as the only way out, and that
        // button calls the Lua global floatSwitchAccount.
        AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
        builder.setMessage("请重新登录游戏！");
        builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                javaCallLuaFunc("floatSwitchAccount", "");
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 销毁游戏
     */
    public static void destroyGame() {
        // Finishes the activity, then ends the whole process with exit code 0.
        _gameActivity.finish();
        System.exit(0);
    }

    public static Activity getGameActivity() {
        return _gameActivity;
    }

    public static void initPlatform(Activity activity) {
        // Stored before sdkInit so the listener callbacks and later calls find the activity.
        _gameActivity = activity;

        // An exception thrown by sdkInit is logged and not rethrown, leaving _gameActivity set and
        // nothing reported to Lua.
        try {
            ZenvoNoSDK.sdkInit(_gameActivity, new ZenvoNoSDKListener() {
                @Override
                public void onInitSuccess() {
                }

                @Override
                public void onInitFailure(String msg) {
                    Toast.makeText(_gameActivity, "初始化失败:" + msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoginSuccess(String userId, String token) {
                    LogUtil.e(TAG, "openId:" + userId);
                    // Login success reaches Lua as success|userId|token; Lua splits on the pipe.
                    recallLua("success|" + userId + "|" + token);
                }

                @Override
                public void onLoginFailure(String msg) {
                    // Login failure and cancel both reach Lua as the same faild string, so Lua
                    // cannot tell them apart.
                    recallLua("faild");
                }

                @Override
                public void onLoginCancel() {
                    recallLua("faild");
                }

                @Override
                public void onChangeUser() {
                    ZenvoNoSDK.isLogin();
                    // Same call as the changeAccountTip confirm button, with an empty value.
                    javaCallLuaFunc("floatSwitchAccount", "");
                }

                @Override
                public void onLogout() {
                    // An SDK logout closes the activity and ends the process, as destroyGame does.
                    _gameActivity.finish();
                    System.exit(0);
                }

                @Override
                public void onRealNameRegister(String idCard) {

                }

                @Override
                public void onPayUnderway(String orderId) {

                }

                @Override
                public void onPaySuccess(String orderId, String productId) {
                    LogUtil.e(TAG, "支付结果回传5");
                    LogUtil.e(TAG, "订单  " + orderId + ";product_id:" + productId);
                    // Lua receives only success; the order and product ids are logged, not passed
                    // on.
                    recallLua("success");
                }

                @Override
                public void onPayFailure(String orderId, String msg) {
                    LogUtil.e(TAG, "支付结果回传6");
                    // Payment failure and cancel both send faild.
                    recallLua("faild");
                }

                @Override
                public void onPayCancel() {
                    LogUtil.e(TAG, "支付结果回传10");
                    recallLua("faild");
                }

                @Override
                public void onBindAccountSuccess(String account) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }

    }

    /**
     * 设置当前界面
     */
    public static void setCurrentActivity(Activity activity) {
        Log.e(TAG, "setCurrentActivity calling...");
        _gameActivity = activity;
    }

    /**
     * 登陆
     *
     * @param luaFunc 回调
     */
    public static void login(final int luaFunc) {
        Log.e(TAG, "login calling...");

        _gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.e(TAG, "login run calling...");
                    // The handle is stored on the UI thread just before the SDK login, so the
                    // listener's later recallLua delivers to it.
                    setLuaFunc(luaFunc);
                    ZenvoNoSDK.Login(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        });
    }

    /**
     * 切换账号
     */
    public static void switchAccount(final String luaFunc) {
        Log.e(TAG, "switchAccount calling...");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "switchAccount run calling...");
                    ZenvoNoSDK.changeAccount(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 打开用户中心
     */
    public static void logout(final String luaFunc) {
        Log.e(TAG, "logout calling...luaFunc=" + luaFunc);

        _gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.e(TAG, "logout run calling...");
                    ZenvoNoSDK.showUserCenter(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        });
    }

    /**
     * 支付接口
     *
     * @param luaFunc   回调函数
     * @param orderId   商户订单号
     * @param productId 商品id
     */
    public static void pay(final int luaFunc, final String orderId, final String amount,
                           final String param, final String productId, final String callbackID) {
        Log.e(TAG, "pay calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);

        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "pay run calling..." + productId);
                    // As in login, the handle is stored before the SDK call; only productId and
                    // orderId are put into the OrderInfo.
                    setLuaFunc(luaFunc);

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setProductId(productId);
                    orderInfo.setOrderId(orderId);//商户订单号

                    ZenvoNoSDK.pay(_gameActivity, orderInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }


    /**
     * 退出游戏
     */
    public static void exitGame(final int luaFunc) {

        Log.e(TAG, "exit calling...");
        Log.e(TAG, "luaFunc=" + luaFunc);

        _gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.e(TAG, "exitGame run calling...");
                    // No Lua handle is stored here; the luaFunc argument only appears in the log.
                    ZenvoNoSDK.Logout(_gameActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                }
            }

        });

    }

    /**
     * 在 onResume() 方法中回调
     */
    public static void onResume() {
    }


    /**
     * 在 onPause() 方法中回调
     */
    public static void onPause() {
    }


    /**
     * 在 onDestroy() 方法中回调
     */
    public static void onDestroy() {
    }


    /**
     * 角色信息提交接口
     * 提交数据
     * <p/>
     * <p/>
     * 参数说明：
     * type  数据类型，（createRole | loginSuccess | levelUp），及创建角色，进入游戏，角色升级。
     * roleId        角色id
     * roleName  角色名
     * serverId  服务器id
     * serverName   服务器名
     * level      用户等级
     * extra      留给拓展用的 若无就传空字符传
     */
    public static void submitLoginInfo(final String type, final String roleId, final String roleName,
                                       final String serverId, final String serverName, final int level,
                                       final String extra) {

        // type must not be null. levelUp goes to roleUpgrade, while createRole and loginSuccess go
        // to setRoleData; any other type skips the SDK role calls but still reaches
        // sendGoogleInfo.
        if (type.equals("levelUp")) {
            Log.e(TAG, "=====levelUp===" + type + level);
            ZenvoNoSDK.roleUpgrade(_gameActivity, level, "升级");

        } else if (type.equals("createRole")) {

            ZenvoNoSDK.setRoleData(_gameActivity, roleId, roleName, level, serverId, serverName);

        } else if (type.equals("loginSuccess")) {
            // Only loginSuccess swaps an empty role name for default before setRoleData;
            // createRole passes the name as given.
            String name = roleName;
            if (name.equals("")) {
                name = "default";
            }
            ZenvoNoSDK.setRoleData(_gameActivity, roleId, name, level, serverId, serverName);

        }

        // For example, type levelUp with level 12 first calls roleUpgrade with 12, then sends the
        // LevelUp event with lv set to the string 12 and vip set to extra.
        sendGoogleInfo(type, roleId, roleName, serverId, serverName, level + "", extra);

    }

    /**
     * 提交信息到google统计
     *
     * @param extra 现在可以输入的值为: createRole   vip等级
     *              levelUp 	 vip等级
     *              loginSuccess vip等级
     *              NoviceGuide  当前进行新手引导到第几步
     *              BattleLevel  smap
     *              PayOk  支付金额
     */
    public static void sendGoogleInfo(final String type, final String roleId, final String roleName,
                                      final String serverId, final String serverName, final String level,
                                      final String extra) {
        // roleName must not be null; an empty one is reported as default.
        String name = roleName;
        if (name.equals("")) {
            name = "default";
        }

        // roleId, roleName and lv are in every event. Each branch adds its own keys and picks the
        // event name, and an unknown type sends nothing.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("roleId", roleId);
        params.put("roleName", name);
        params.put("lv", level);

        if (type.equals("levelUp")) {
            params.put("lv", level);
            params.put("serverId", serverId);
            params.put("serverName", serverName);
            params.put("vip", extra);
            ZenvoNoSDK.onEvent(_gameActivity, "LevelUp", params);

        } else if (type.equals("createRole")) {
            params.put("lv", level);
            params.put("serverId", serverId);
            params.put("serverName", serverName);
            params.put("vip", extra);
            ZenvoNoSDK.onEvent(_gameActivity, "CreateRole", params);

        } else if (type.equals("loginSuccess")) {
            params.put("lv", level);
            params.put("serverId", serverId);
            params.put("serverName", serverName);
            params.put("vip", extra);
            ZenvoNoSDK.onEvent(_gameActivity, "EnterGame", params);

        } else if (type.equals("NoviceGuide")) {
            params.put("lv", level);
            params.put("serverId", serverId);
            params.put("serverName", serverName);
            params.put("guideId", extra);
            ZenvoNoSDK.onEvent(_gameActivity, "NoviceGuide", params);

        } else if (type.equals("BattleLevel")) {
            // BattleLevel reuses the parameters under other keys: serverId as taskid, serverName
            // as bmap, level as mmap and extra as smap, while lv still holds the level too.
            params.put("taskid", serverId);
            params.put("bmap", serverName);
            params.put("mmap", level);
            params.put("smap", extra);
            ZenvoNoSDK.onEvent(_gameActivity, "BattleLevel", params);

        } else if (type.equals("PayOk")) {
            params.put("lv", level);
            params.put("serverId", serverId);
            params.put("serverName", serverName);
            params.put("payMoney", extra);
            ZenvoNoSDK.onEvent(_gameActivity, "PayOk", params);

        }
    }

}
