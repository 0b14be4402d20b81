/*
 * Shows a Wind splash ad and relays its outcome to a game-side callback. showAds2 stores the
 * callback, then on the UI thread sets the credentials on SigmobAd, starts the SDK through it if
 * needed, and builds a splash request that loads and shows in one step. The SDK calls back into
 * this enum instance, and each event is posted to the GL thread before it reaches the stored
 * callback. Because the SDK starts only once, a showAds2 that runs first also fixes the
 * credentials used by SigmobAd's rewarded videos.
 */
package com.misarel.AndroidAnimal.ads;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.UserIdHolder;
import com.misarel.android.utils.LogUtils;
import com.wind.windad.Splash.WindSplashAD;
import com.wind.windad.Splash.WindSplashADListener;
import com.wind.windad.Splash.WindSplashAdRequest;
import com.wind.windad.WindAdError;

public enum SplashAd implements WindSplashADListener {
    INSTANCE;

    /**
     * Four events reach the game: successful presentation, failure with a code and text, click,
     * and close.
     */
    public interface SplashAdCallback {

        void onSplashAdSuccessPresentScreen();

        void onSplashAdFailToPresent(int errorCode, String errorStr);

        void onSplashAdClicked();

        void onSplashClosed();
    }

    /**
     * Holds the most recent splash object; each showAds2 call replaces it.
     */
    private WindSplashAD mWindSplashAD;
    /**
     * Replaced on each showAds2 call, so events from an earlier splash reach the newest callback.
     */
    private SplashAdCallback mCallback;


    public void showAds2(final String appId, final String appKey, final String placementId, final String appTitle, final String appDesc, final SplashAdCallback callback, boolean isSmartAD, boolean isAdult) {

        mCallback = callback;
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    String userId = UserIdHolder.getUserId();
                    // setAppInfo must come before initWindSdk for the first start to use these
                    // credentials; if the SDK is already running, neither call changes it.
                    SigmobAd.INSTANCE.setAppInfo(appId, appKey);
                    SigmobAd.INSTANCE.initWindSdk(isSmartAD, isAdult);

                    WindSplashAdRequest request = new WindSplashAdRequest(placementId, userId, null);
                    request.setDisableAutoHideAd(false);
                    request.setFetchDelay(5);//sdk加载开屏数据的最大超时时间
                    request.setAppTitle(appTitle);
                    request.setAppDesc(appDesc);

                    mWindSplashAD = new WindSplashAD(MainActivityHolder.ACTIVITY, request, INSTANCE);
                    mWindSplashAD.loadAdAndShow(null);
                } catch (Exception e) {
                    // Failures here are only logged, so the game receives no failure or close
                    // event for this splash.
                    LogUtils.e("SplashAd", "init error:" + e.getLocalizedMessage());
                }
            }
        });

    }

    private void runOnGLThread(Runnable r) {
        MainActivityHolder.ACTIVITY.runOnGLThread(r);
    }

    @Override
    public void onSplashAdSuccessPresent() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSplashAdSuccessPresentScreen();
                }
            }
        });
    }

    /**
     * Load success is not forwarded; the game hears of presentation instead.
     */
    @Override
    public void onSplashAdSuccessLoad() {

    }

    /**
     * 广告加载失败时的回调
     *
     * @param windAdError 错误对象
     * @param msg 错误信息
     */

    @Override
    public void onSplashAdFailToLoad(final WindAdError windAdError, final String msg) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    // -111111 is reported as the code when the SDK supplies no error object; msg
                    // is passed through unchanged.
                    int errCode = -111111;
                    if (null != windAdError) {
                        errCode = windAdError.getErrorCode();
                    }

                    mCallback.onSplashAdFailToPresent(errCode, msg);
                }
            }
        });
    }

    @Override
    public void onSplashAdClicked() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSplashAdClicked();
                }
            }
        });
    }

    @Override
    public void onSplashClosed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSplashClosed();
                }
            }
        });
    }
}
