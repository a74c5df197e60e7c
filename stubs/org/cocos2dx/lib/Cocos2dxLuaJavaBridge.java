// Stand-in for the Cocos2d-x engine's Lua bridge, which is not rebuilt here: the game's Lua side
// is absent, so each call to a Lua global is logged instead.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i("Cocos2dxLuaJavaBridge", luaFunctionName + "(" + value + ")");
    }
}
