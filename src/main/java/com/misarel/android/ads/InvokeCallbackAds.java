package com.misarel.android.ads;

/**
 * The game's ad callback; implemented on the Lua side and called on the GL thread.
 */
public interface InvokeCallbackAds {
    void onLoadStart(String placementId);

    void onAdsReady(String placementId);

    void onAdsPlayed(String placementId);

    void onAdsClicked(String placementId);

    /** @param state an AdsFinishState's state */
    void onAdsFinished(String placementId, int state);

    void onAdsError(String placementId, int code, String message);
}
