/*
 * Reads and writes booleans in a private preferences file. The overloads without a Context use
 * Cocos2dxActivity.getInstance(), so they work only after the activity's onCreate has set it,
 * while the Context overload also works earlier. Writes use apply, which updates memory at once
 * and saves to disk in the background.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's key/value store, kept in the SharedPreferences file the engine uses.
 */
public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return getBoolForKey(Cocos2dxActivity.getInstance(), key, defaultValue);
    }

    public static boolean getBoolForKey(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        getPreferences(Cocos2dxActivity.getInstance()).edit().putBoolean(key, value).apply();
    }
}
