package com.misarel.android.gsp;

/**
 * The customer-service app registered for each platform, and the one in use.
 */
public enum AppPlatformInfo {
    CUCM("YOUR_CUCM_APP_ID", "YOUR_CUCM_SECRET_KEY", "cn"),
    QQ_ZONE("YOUR_QQ_ZONE_APP_ID", "YOUR_QQ_ZONE_SECRET_KEY", "cn");

    private static AppPlatformInfo currentPlatform = CUCM;

    private final String appId;
    private final String secretKey;
    private final String serverNode;

    AppPlatformInfo(String appId, String secretKey, String serverNode) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.serverNode = serverNode;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getServerNode() {
        return serverNode;
    }

    public static void setCurrentPlatform(AppPlatformInfo platform) {
        currentPlatform = platform;
    }

    public static AppPlatformInfo getCurrentPlatform() {
        return currentPlatform;
    }
}
