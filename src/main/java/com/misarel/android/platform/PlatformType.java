package com.misarel.android.platform;

import com.misarel.android.MainActivityHolder;

/**
 * The store or channel a build is made for; the current one is the "platform" setting.
 */
public enum PlatformType {
    OFFICIAL(false),
    QQ(false),
    COOLPAD_PRE(true);

    private final boolean delayInitSdk;

    PlatformType(boolean delayInitSdk) {
        this.delayInitSdk = delayInitSdk;
    }

    /** Whether the SDKs wait for the init permissions to be granted. */
    public boolean isDelayInitSdk() {
        return delayInitSdk;
    }

    public static boolean isQQPlatform() {
        return MainActivityHolder.PLATFORM == QQ;
    }
}
