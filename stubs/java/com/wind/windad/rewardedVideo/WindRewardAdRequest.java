/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.rewardedVideo;

import java.util.Map;

public class WindRewardAdRequest {
    private final String placementId;

    public WindRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
