// Stand-in for the cocos2d-x engine's Lua bridge (outside library): each call prints the Lua function or global and its data.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return print("Lua function " + luaFunctionId + " <- " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return print("Lua global " + luaFunctionName + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return print("Lua function " + luaFunctionId + " released");
    }

    private static int print(String line) {
        System.out.println(line);
        Log.i("Cocos2dxLuaJavaBridge", line);
        // Always 0; the engine returns what Lua returns.
        return 0;
    }
}
