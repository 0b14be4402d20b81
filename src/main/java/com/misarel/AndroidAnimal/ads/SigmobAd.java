/*
 * Wraps the Wind rewarded-video SDK behind the app's ads interface as a single enum instance. An
 * init call (initSdk or initSdk2) stores the callback and starts the SDK on the UI thread. After
 * that, loadAd and play create or reuse one rewarded-video object per placement ID, cached in a
 * map, and ask it to load or show. The SDK reports back through this same instance's listener
 * methods, which post to the GL thread and forward ready, played, clicked, finished or error
 * events to the stored callback. Closing an ad starts a new load for the same placement, so it can
 * be ready for the next play.
 */
package com.misarel.AndroidAnimal.ads;

import android.util.Log;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.UserIdHolder;
import com.misarel.android.ads.AdsError;
import com.misarel.android.ads.AdsFinishState;
import com.misarel.android.ads.AndroidAdsInterface;
import com.misarel.android.ads.InvokeCallbackAds;
import com.misarel.android.utils.LogUtils;
import com.wind.windad.WindAdError;
import com.wind.windad.WindAdOptions;
import com.wind.windad.WindAds;
import com.wind.windad.rewardedVideo.WindRewardAdRequest;
import com.wind.windad.rewardedVideo.WindRewardInfo;
import com.wind.windad.rewardedVideo.WindRewardedVideoAd;
import com.wind.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public enum SigmobAd implements WindRewardedVideoAdListener, AndroidAdsInterface {
    INSTANCE;

    private static final String TAG = SigmobAd.class.getSimpleName();
    /**
     * Last callback given to initSdk or initSdk2, shared by every placement; events are dropped
     * while it is null.
     */
    private InvokeCallbackAds callback = null;
    /**
     * Set true when playback starts and false when the ad closes; isPlaying reads it.
     */
    private boolean _playing = false;
    /**
     * Becomes true only after an init task's call to initWindSdk returns without throwing; play,
     * isReady and loadAd all depend on it.
     */
    private boolean _videoInited = false;
    /**
     * Makes initWindSdk start the SDK at most once, even when both SplashAd and the init methods
     * call it; setAdult and setPersonalizedAdvertisingOn do nothing until it is set.
     */
    private boolean _windInited = false;
    /**
     * Credentials handed to the SDK on its single start, so setAppInfo only matters if it runs
     * before the first initWindSdk.
     */
    private String appId = "YOUR_SIGMOB_APP_ID";
    private String appKey = "YOUR_SIGMOB_APP_KEY";
    private String mSceneName = "no-name";
    /**
     * One rewarded-video object per placement ID, created lazily by getVideoAd and never removed,
     * so each keeps the user ID captured at its first use.
     */
    private Map<String, WindRewardedVideoAd> videoAdMap = new HashMap<>();

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Applies the adult and personalized-ad flags only on the first call; later calls with
     * different flags just log, and the setters below must be used to change them afterward.
     */
    public void initWindSdk(boolean isSmartAD, boolean isAdult) {
        Log.d("AdDebug", "initWindSdk initWindSdk2 ");
        if (!_windInited) {
            WindAds windAds = WindAds.sharedAds();
            windAds.setAdult(isAdult);
            windAds.setPersonalizedAdvertisingOn(isSmartAD);
            Log.d("AdDebug", "initWindSdk isSmartAD " + isSmartAD);
            windAds.startWithOptions(MainActivityHolder.ACTIVITY.getApplication(), new WindAdOptions(appId, appKey, true));
            _windInited = true;
        }


    }

    /**
     * Synchronized so that concurrent lookups for the same ID cannot build two ad objects. Each
     * new object gets this enum as its listener, so all placements share one set of callbacks and
     * are told apart by placement ID.
     */
    private synchronized WindRewardedVideoAd getVideoAd(String placementID) {
        WindRewardedVideoAd rewardedVideoAd = videoAdMap.get(placementID);
        if (rewardedVideoAd == null) {
            Map<String, Object> options = new HashMap<String, Object>();
            String userId = UserIdHolder.getUserId();
            // String.valueOf stores the text "null" here when no user ID is set.
            options.put("lance", String.valueOf(userId));
            rewardedVideoAd = new WindRewardedVideoAd(MainActivityHolder.ACTIVITY, new WindRewardAdRequest(placementID, userId, options));
            rewardedVideoAd.setWindRewardedVideoAdListener(SigmobAd.INSTANCE);
            videoAdMap.put(placementID, rewardedVideoAd);
        }

        return rewardedVideoAd;

    }

    @Override
    public void initSdk(final String placementID, InvokeCallbackAds cb) {
        // Replacing the callback before init runs means a second init call redirects later events
        // for every placement to the new callback.
        SigmobAd.INSTANCE.callback = cb;
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // If the SDK start throws, _videoInited stays false, so later play and loadAd
                // calls report NOT_INIT rather than trying the SDK.
                try {
                    // Both flags are false here, and they only take effect if the SDK has not
                    // already been started, for example by SplashAd.
                    INSTANCE.initWindSdk(false, false);
                    _videoInited = true;
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                    _videoInited = false;
                    SigmobAd.INSTANCE.onError(AdsError.INIT_FAIL, e.getMessage(), placementID);
                }

            }
        });


    }

    /**
     * Same flow as initSdk, but it forwards the personalized-ad and adult flags to the one-time
     * SDK start.
     */
    public void initSdk2(final String placementId, InvokeCallbackAds cb, boolean isSmartAD, boolean isAdult) {
        SigmobAd.INSTANCE.callback = cb;
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    INSTANCE.initWindSdk(isSmartAD, isAdult);
                    _videoInited = true;
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                    _videoInited = false;
                    SigmobAd.INSTANCE.onError(AdsError.INIT_FAIL, e.getMessage(), placementId);
                }


            }
        });
    }


    @Override
    public void play(final String placementID) {
        // Checked on the caller's thread in this order because isReady is always false before
        // init; reversing the checks would report NOT_READY for an uninitialized SDK.
        if (!isInitialized()) {
            SigmobAd.INSTANCE.onError(AdsError.NOT_INIT, null, placementID);
            return;
        }
        if (!isReady(placementID)) {
            SigmobAd.INSTANCE.onError(AdsError.NOT_READY, null, placementID);
            return;
        }
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserIdHolder.getUserId();
                    HashMap<String, String> options = new HashMap<String, String>();
                    // The scene name is read when the UI task runs, so a setSceneName call made
                    // just after play can still apply.
                    options.put("ad_scene", INSTANCE.mSceneName);
                    INSTANCE.getVideoAd(placementID).show(MainActivityHolder.ACTIVITY, options);
                } catch (Exception e) {
                    SigmobAd.INSTANCE.onError(AdsError.PLAY_ERROR, e.getMessage(), placementID);
                }

            }
        });
    }


    @Override
    public boolean isInitialized() {

        return _videoInited;
    }

    @Override
    public boolean isPlaying() {
        return _playing;
    }

    @Override
    public boolean isReady(final String placementID) {
        // Returns false before init without touching the map; otherwise it creates the placement's
        // ad object if missing and asks it.
        boolean ready = false;
        if (isInitialized()) {
            ready = INSTANCE.getVideoAd(placementID).isReady();
        }

        return ready;
    }

    @Override
    public void loadAd(final String placementID) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An already-ready placement returns here with no event at all, so the caller gets
                // neither onLoadStart nor onAdsReady for this request.
                if (isReady(placementID)) {
                    return;
                }
                if (!isInitialized()) {
                    SigmobAd.INSTANCE.onError(AdsError.NOT_INIT, null, placementID);
                    return;
                }

                try {
                    INSTANCE.getVideoAd(placementID).loadAd();
                    // onLoadStart follows only a loadAd call that did not throw; the real outcome
                    // arrives later through onVideoAdLoadSuccess or onVideoAdLoadError.
                    onLoadStart(placementID);
                } catch (Exception e) {
                    SigmobAd.INSTANCE.onError(AdsError.REQUEST_ERROR, e.getMessage(), placementID);
                }

            }
        });
    }


    @Override
    public void onVideoAdPlayStart(String placementID) {
        // Set on the SDK's thread before the event is posted, so isPlaying is already true when
        // the game receives onAdsPlayed.
        _playing = true;

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdsPlayed(placementID);
                }
            }
        });
    }

    /**
     * End of playback is not forwarded; completion is reported when the ad closes.
     */
    @Override
    public void onVideoAdPlayEnd(String placementID) {

    }

    @Override
    public void onVideoAdLoadSuccess(String placementID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdsReady(placementID);
                }
            }
        });
    }

    /**
     * Preload results are not forwarded; only full load success or failure reach the callback.
     */
    @Override
    public void onVideoAdPreLoadSuccess(String placementID) {

    }

    @Override
    public void onVideoAdPreLoadFail(String placementID) {

    }


    @Override
    public void onVideoAdClicked(String placementID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdsClicked(placementID);
                }
            }
        });
    }

    @Override
    public void onVideoAdClosed(final WindRewardInfo windRewardInfo, final String placementID) {
        // Cleared before the finish event is posted, so isPlaying is already false when the game
        // handles it.
        _playing = false;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Completion comes from the reward info: kCompleted when isComplete is true,
                // otherwise kNotCompleted, and its getState value is sent to the callback.
                AdsFinishState stage = AdsFinishState.kCompleted;
                if (!windRewardInfo.isComplete()) {
                    stage = AdsFinishState.kNotCompleted;
                }
                if (callback != null) {
                    callback.onAdsFinished(placementID, stage.getState());
                }
            }
        });
        // The reload goes through loadAd at once, without waiting for the posted finish event, so
        // the game also receives onLoadStart for it.
        loadAd(placementID);
    }

    @Override
    public void onVideoAdPlayError(WindAdError windAdError, String placementID) {
        // Extra text stays empty when the SDK passes no error or when its toString throws.
        String extra = "";
        try {
            if (null != windAdError) {
                extra = windAdError.toString();
            }
        } catch (Exception e) {
        }
        onError(AdsError.PLAY_ERROR, extra, placementID);
    }

    @Override
    public void onVideoAdLoadError(WindAdError windAdError, String placementID) {
        // A null error is still reported, as UNKNOWN with fixed text, so the game always hears
        // about the failure.
        if (null == windAdError) {
            onError(AdsError.UNKNOWN, "no thing", placementID);
            return;
        }
        try {
            // NOT_INIT and NOT_READY have their own codes and every other listed SDK code becomes
            // REQUEST_ERROR; any code not listed stays UNKNOWN. In every case, the SDK error's
            // text is passed as extra.
            AdsError error = AdsError.UNKNOWN;
            switch (windAdError) {
                case ERROR_REQUEST_NEED_AD_SLOTS_INFO:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_SIGMOB_NOT_INIT:
                    error = AdsError.NOT_INIT;
                    break;
                case ERROR_SIGMOB_NOT_READY:
                    error = AdsError.NOT_READY;
                    break;
                case ERROR_REQUEST_NEED_DEVICE_ID_INFO:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_REQUEST_NEED_DEVICE_INFO:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_REQUEST_APP_IS_CLOSED:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_INVALID_ADSLOT_ID:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case REQUEST_AD_SLOT_NOT_EXISTS:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case REQUEST_AD_SLOT_IS_CLOSED:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case REQUEST_OS_TYPE_NOT_MATCH_APP_TYPE:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case REQUEST_AD_SLOT_NOT_MATCH__AD_TYPE:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_REQUEST_NO_SUCH_APP:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_REQUEST_APP_NOT_SET_STRATEGY:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_REQUEST_APP_NOT_SET_CHANNEL:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case RTB_SIG_DSP_NO_ADS_ERROR:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_SIGMOB_REQUEST:
                    error = AdsError.REQUEST_ERROR;
                    break;

                case ERROR_SIGMOB_NOT_FOUD_ADAPTER:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_SIGMOB_STRATEGY_EMPTY:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_SIGMOB_FILE_DOWNLOAD:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_SIGMOB_AD_TIME_OUT:
                    error = AdsError.REQUEST_ERROR;
                    break;
                case ERROR_SIGMOB_STRATEGY:
                    error = AdsError.REQUEST_ERROR;
                    break;
            }
            onError(error, windAdError.toString(), placementID);
        } catch (Exception e) {
        }
    }

    /**
     * Can be called from any thread; the error code and the message built from toString(extra) are
     * delivered on the GL thread.
     */
    void onError(final AdsError error, final String extra, final String placementID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdsError(placementID, error.getErrorCode(),
                            error.toString(extra));
                }
            }
        });
    }

    /**
     * Every event sent to the game goes through the activity's runOnGLThread instead of running on
     * the SDK's calling thread.
     */
    private void runOnGLThread(Runnable r) {
        MainActivityHolder.ACTIVITY.runOnGLThread(r);
    }

    void onLoadStart(final String placementID) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadStart(placementID);
                }
            }
        });
    }

    /**
     * Sent as the "ad_scene" option on each show; "no-name" is used until this is called.
     */
    public void setSceneName(String sceneName) {
        mSceneName = sceneName;
    }


    /**
     * The flag is checked when the UI task runs, and nothing happens before the SDK start; the
     * value used at start comes from initWindSdk's arguments.
     */
    public void setAdult(final boolean adult) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_windInited) {
                    WindAds.sharedAds().setAdult(adult);
                }
            }
        });
    }

    /**
     * Like setAdult, this does nothing until the SDK has been started.
     */
    public void setPersonalizedAdvertisingOn(final boolean personalizedAdvertisingOn) {
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_windInited) {
                    WindAds.sharedAds().setPersonalizedAdvertisingOn(personalizedAdvertisingOn);
                }
            }
        });
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
