package com.misarel.android;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Calls the game's Lua globals, on the GL thread.
 */
public class LuaHelper {
    public static void refreshFaqMessageCount(final int count) {
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("refreshFaqMessageCount", String.valueOf(count));
            }
        });
    }
}
