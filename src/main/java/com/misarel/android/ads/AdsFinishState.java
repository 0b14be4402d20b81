package com.misarel.android.ads;

/**
 * How a rewarded video ended: watched to the end, which earns the reward, or not.
 */
public enum AdsFinishState {
    kNotCompleted(0),
    kCompleted(1);

    private final int state;

    AdsFinishState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
