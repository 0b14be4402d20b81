package com.misarel.android;

import com.misarel.android.platform.PlatformType;

/**
 * The running game activity and the platform this build is for, set by MainActivity.
 */
public class MainActivityHolder {
    public static BaseActivity ACTIVITY = null;
    public static PlatformType PLATFORM = null;
}
