/*
 * Stand-in for the Tencent player SDK (a native video engine, not served by any registry): keeps
 * the licence app id the player is set up with.
 */
package com.tencent.rtmp;

public class TXLiveBase {
    private static String appId;

    public static void setAppID(String id) {
        appId = id;
    }

    public static String getAppID() {
        return appId;
    }
}
