/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    /** Whether the video was watched to its end, which earns the reward. */
    public boolean isComplete() {
        return complete;
    }
}
