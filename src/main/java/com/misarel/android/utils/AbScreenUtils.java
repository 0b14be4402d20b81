/*
 * Gives the utils package a dp-to-pixel conversion by handing the call to ShanYanInterface.dp2px.
 */
package com.misarel.android.utils;

import android.content.Context;

import com.misarel.android.ShanYanInterface;

public class AbScreenUtils {
    /** dp to pixels, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dpValue) {
        return ShanYanInterface.dp2px(context, dpValue);
    }
}
