package com.misarel.android;

/**
 * The game's servers, from the settings in res/values/config.xml.
 */
public class AppConfig {
    /** The game server's base URL, ending in "/". */
    public static String getServerHost() {
        return MainActivityHolder.ACTIVITY.getString(R.string.server_host);
    }

    /** Where statistics events are sent. */
    public static String getDcUrl() {
        return MainActivityHolder.ACTIVITY.getString(R.string.dc_url);
    }
}
