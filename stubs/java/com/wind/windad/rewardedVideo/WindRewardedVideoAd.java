/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.wind.windad.WindAdError;
import com.wind.windad.WindAds;

import java.util.Map;

/**
 * A rewarded video for one placement. Load and show answer on the main thread, as the SDK does;
 * a shown video plays to its end and closes with the reward.
 */
public class WindRewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WindRewardAdRequest request;
    private WindRewardedVideoAdListener listener;
    private boolean ready;
    private Map<String, String> showOptions;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.request = request;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        final String placementId = request.getPlacementId();
        final WindAdError error = WindAds.loadError(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onVideoAdLoadError(error, placementId);
                } else {
                    ready = true;
                    listener.onVideoAdLoadSuccess(placementId);
                }
            }
        });
    }

    public void show(Activity activity, Map<String, String> options) {
        final String placementId = request.getPlacementId();
        if (!ready) {
            listener.onVideoAdPlayError(WindAdError.ERROR_SIGMOB_NOT_READY, placementId);
            return;
        }
        ready = false;
        showOptions = options;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Start, end and close with a completed reward come in one main-thread task with
                // no video shown, unlike the real SDK, where they follow playback.
                listener.onVideoAdPlayStart(placementId);
                listener.onVideoAdPlayEnd(placementId);
                listener.onVideoAdClosed(new WindRewardInfo(true), placementId);
            }
        });
    }

    /** The options of the last show. */
    public Map<String, String> getShowOptions() {
        return showOptions;
    }
}
