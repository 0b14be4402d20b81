/*
 * Stand-in for the GSP customer-service SDK (the maker's SDK, which no registry serves): the game's
 * platform and host that the SDK reports with.
 */
package com.misarel.gsp.android;

public class GspMetaHive {
    private static final GspMetaHive instance = new GspMetaHive();

    private String gamePlatform;
    private String dynamicHost;

    public static GspMetaHive getInstance() {
        return instance;
    }

    public void setGamePlatform(String gamePlatform) {
        this.gamePlatform = gamePlatform;
    }

    public String getGamePlatform() {
        return gamePlatform;
    }

    public void setDynamicHost(String dynamicHost) {
        this.dynamicHost = dynamicHost;
    }

    public String getDynamicHost() {
        return dynamicHost;
    }
}
