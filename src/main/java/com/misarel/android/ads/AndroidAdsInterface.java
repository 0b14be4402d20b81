package com.misarel.android.ads;

/**
 * A rewarded-video ad network as the game uses it; events go to the InvokeCallbackAds.
 */
public interface AndroidAdsInterface {
    void initSdk(String placementId, InvokeCallbackAds callback);

    boolean isInitialized();

    boolean isSupported();

    void loadAd(String placementId);

    boolean isReady(String placementId);

    void play(String placementId);

    boolean isPlaying();
}
