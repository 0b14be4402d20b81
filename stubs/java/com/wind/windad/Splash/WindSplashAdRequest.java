/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.Splash;

import java.util.Map;

public class WindSplashAdRequest {
    final String placementId;
    boolean disableAutoHideAd;
    String appTitle;
    String appDesc;

    public WindSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public void setDisableAutoHideAd(boolean disable) {
        this.disableAutoHideAd = disable;
    }

    /** The longest wait for the splash to load, in seconds; this stand-in loads at once. */
    public void setFetchDelay(int seconds) {
    }

    public void setAppTitle(String title) {
        this.appTitle = title;
    }

    public void setAppDesc(String desc) {
        this.appDesc = desc;
    }
}
