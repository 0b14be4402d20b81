/*
 * Runs the exit-game native ad pipeline. initMgr configures the SigmobAd SDK once and starts a
 * load, and loadNativeAd fetches a batch of NativeADData through one reused WindNativeUnifiedAd
 * and steps through it by dataIndex. showNativeAd opens ExitGameAdDialogFragment for the entry
 * getData returns. Load results reach the stored ExitGameAdCallBack on the GL thread. The static
 * isLoading and retryTimes keep one request in flight and cap automatic retries after errors.
 */
package com.misarel.android.exitAd;

import android.app.FragmentTransaction;
import android.util.Log;

import com.misarel.AndroidAnimal.ads.SigmobAd;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.UserIdHolder;
import com.wind.windad.WindAdError;
import com.wind.windad.natives.NativeADData;
import com.wind.windad.natives.WindNativeAdRequest;
import com.wind.windad.natives.WindNativeUnifiedAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExitGameAdManager {

    private static ExitGameAdManager _instance;

    /**
     * Defaults that stay in use when initExitGameAd receives empty strings.
     */
    private String _appId = "YOUR_APP_ID";
    private String _appKey = "YOUR_APP_KEY";
    private String placementId = "YOUR_PLACEMENT_ID";
    /**
     * Position in unifiedADDataList of the ad getData returns; loadNativeAd advances it and
     * onFeedAdLoad resets it to 0.
     */
    private int dataIndex = 0;

    private List<NativeADData> unifiedADDataList;

    public static int retryTimes = 0;
    private boolean inited = false;
    public static boolean isLoading = false;

    /**
     * Always returns true, since getInstance creates the instance whenever it is missing.
     */
    public static boolean initMgr(String appId, String appKey, String placementId, ExitGameAdCallBack callBack, boolean sandbox, boolean virtualImei) {
        ExitGameAdManager mgr = getInstance();
        if (mgr!=null) {
            mgr.initExitGameAd(appId, appKey, placementId, callBack, sandbox, virtualImei);
            return true;
        }
        return false;
    }

    public static ExitGameAdManager getInstance() {
        if (_instance == null) {
            _instance = new ExitGameAdManager();
        }
        return _instance;
    }

    public NativeADData getData() {
        if (unifiedADDataList != null && dataIndex < unifiedADDataList.size()) {
            return unifiedADDataList.get(dataIndex);
        }
        return null;
    }

    ExitGameAdCallBack _callBack = null;
    public ExitGameAdCallBack getCallback() {
        return _callBack;
    }

    /**
     * Every call after the first one is ignored, including its callback. Empty strings keep the
     * earlier values, and a null argument throws at length().
     */
    public void initExitGameAd(String appId, String appKey, String placementId, ExitGameAdCallBack callBack, boolean sandbox, boolean virtualImei) {
        if (inited) {
            return;
        }
        if (appId.length() > 0) {
            _appId = appId;
        }
        if (appKey.length() > 0) {
            _appKey = appKey;
        }
        // The SDK receives app info before its init, and placement and callback are stored before
        // the first load, which uses both.
        SigmobAd.INSTANCE.setAppInfo(_appId, _appKey);
        SigmobAd.INSTANCE.initWindSdk(sandbox, virtualImei);

        if (placementId.length() > 0) {
            this.placementId = placementId;
        }
        this._callBack = callBack;
        this.inited = true;
        loadNativeAd();
    }

    //检查data
    public void loadNativeAd() {

        if (!inited) {
            return;
        }

        //judge data
        if (this.unifiedADDataList != null && ++this.dataIndex < this.unifiedADDataList.size()) {
            return;
        }

        // While a request is pending, the call stops here and the old list stays in place.
        if (isLoading) {
            return;
        }

        // Cleared before loading, so getData returns null until a non-empty batch arrives; a
        // failed or empty batch leaves it null.
        this.unifiedADDataList = null;

        if (this.windNativeUnifiedAd == null) {

            String userId = UserIdHolder.getUserId();

            Map<String, Object> options = new HashMap<>();
            options.put("user_id", String.valueOf(userId));
            // Built once with the placement and user id of the first load, and reused by every
            // later load.
            this.windNativeUnifiedAd = new WindNativeUnifiedAd(
                    MainActivityHolder.ACTIVITY,
                    new WindNativeAdRequest(this.placementId, userId, 3, options));

        }

        /*获取下一条data*/
        isLoading = true;
        this.windNativeUnifiedAd.loadAd(new WindNativeUnifiedAd.NativeAdLoadListener() {
            @Override
            public void onError(WindAdError windAdError, String adId) {
                // Cleared first so the retry below passes the isLoading guard.
                isLoading = false;
                Log.d("lance", "onError:" + windAdError.toString() + ":" + adId);
                final int errCode = windAdError.getErrorCode();
                final String message = windAdError.getMessage();

                final ExitGameAdCallBack cb = _callBack;
                runOnGLThread(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            cb.onLoadAdFailed(errCode, message);
                        }
                    }
                });

                // Each failure reports onLoadAdFailed, then up to two automatic retries follow per
                // run of errors. A first failure retries with retryTimes 1, a second retries with
                // 2, and a third stops, until a successful load resets the count to 0.
                if (retryTimes >= 2) {
                    return;
                }
                retryTimes++;
                tryLoadNativeAd();
            }

            @Override
            public void onFeedAdLoad(String adId) {
                isLoading = false;
                retryTimes = 0;
                // Only a non-empty list replaces the data and reports success; an empty one
                // produces no callback at all.
                List<NativeADData> list = windNativeUnifiedAd.getNativeADDataList();
                if (list != null && list.size() > 0) {
                    Log.d("lance", "onFeedAdLoad: data count :" + list.size());
                    unifiedADDataList = list;
                    dataIndex = 0;
                    final ExitGameAdCallBack cb = _callBack;
                    runOnGLThread(new Runnable() {
                        public void run() {
                            if (cb != null) {
                                cb.onLoadAdSuccess();
                            }
                        }
                    });
                }
            }
        });
    }

    private WindNativeUnifiedAd windNativeUnifiedAd;

    private void runOnGLThread(Runnable runnable)
    {
        MainActivityHolder.ACTIVITY.runOnGLThread(runnable);
    }

    /**
     * Opens the dialog only when getData has an ad; the fragment reads the data again itself once
     * its view is created.
     */
    public boolean showNativeAd() {
        NativeADData data = getData();
        if (data != null) {
            ExitGameAdDialogFragment fragment = new ExitGameAdDialogFragment();
            FragmentTransaction transaction = MainActivityHolder.ACTIVITY.getFragmentManager().beginTransaction();
            String dialogName = "exitGameAd";
            transaction.add(fragment, dialogName);
            transaction.commit();
            return true;
        }
        return false;
    }

    /**
     * Does nothing before initialisation, so error retries never start a load on an unconfigured
     * manager.
     */
    public static void tryLoadNativeAd() {
        ExitGameAdManager mgr = ExitGameAdManager.getInstance();
        if (mgr.inited) {
            mgr.loadNativeAd();
        }
    }

    /**
     * Refuses while a dialog fragment exists; _instance is set in its onCreate and cleared on back
     * press or destroy.
     */
    public static boolean tryShowNativeAd() {
        if (ExitGameAdDialogFragment._instance == null) {
            return ExitGameAdManager.getInstance().showNativeAd();
        }
        return false;
    }
}
