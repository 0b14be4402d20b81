/*
 * The method is native, so the game's library must be loaded first, as Cocos2dxActivity.onCreate
 * does; a call before that throws UnsatisfiedLinkError.
 */
package org.cocos2dx.lib;

/**
 * The engine's Lua bridge: Java calls into the game's Lua. Call it on the GL thread.
 */
public class Cocos2dxLuaJavaBridge {
    public static native int callLuaGlobalFunctionWithString(String luaFunctionName, String value);
}
