/*
 * Looks a string resource up by its name at run time in the app's own package; getIdentifier
 * returns 0 when nothing matches, so callers must check before passing the id on.
 */
package com.misarel.promotion.utils;

import android.content.Context;

public class ResourceUtil {
    /** The id of the app's string resource of that name, or 0. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
