/*
 * Reads build switches from resources through MainActivityHolder.ACTIVITY. Each call therefore
 * needs that activity set, as MainActivity.onCreate does first.
 */
package com.misarel.hellolua;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.R;

/**
 * How this build starts, from the settings in res/values/config.xml.
 */
public class StartupConfig {
    /** A pre-installed build, which starts without the customer-service SDK. */
    public static boolean isPrePackage() {
        return MainActivityHolder.ACTIVITY.getResources().getBoolean(R.bool.pre_package);
    }

    public static String getPlatformName() {
        return MainActivityHolder.ACTIVITY.getString(R.string.platform_name);
    }

    /** Whether the services use their development environments. */
    public static boolean isLocalDevelopMode() {
        // The value is read anew on every call, not cached.
        return MainActivityHolder.ACTIVITY.getResources().getBoolean(R.bool.local_develop_mode);
    }
}
