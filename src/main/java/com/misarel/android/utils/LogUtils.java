/*
 * Thin wrappers over android.util.Log; the varargs e() builds its message with String.format
 * before logging.
 */
package com.misarel.android.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}
