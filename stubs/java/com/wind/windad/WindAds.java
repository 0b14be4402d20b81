/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WindAds {
    private static final WindAds sharedAds = new WindAds();

    private boolean adult;
    private boolean personalizedAdvertisingOn = true;
    private WindAdOptions options;
    private Context context;

    public static WindAds sharedAds() {
        return sharedAds;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        this.personalizedAdvertisingOn = on;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    /** Starts the SDK for the app; refused without an app id and key. */
    public boolean startWithOptions(Context context, WindAdOptions options) {
        if (options == null || options.getAppId() == null || options.getAppId().isEmpty()
                || options.getAppKey() == null || options.getAppKey().isEmpty()) {
            return false;
        }
        this.context = context.getApplicationContext();
        this.options = options;
        return true;
    }

    public WindAdOptions getOptions() {
        return options;
    }

    /** Why a load can't be served now: the SDK isn't started or there is no network; else null. */
    public static WindAdError loadError(String placementId) {
        if (sharedAds.options == null) {
            return WindAdError.ERROR_SIGMOB_NOT_INIT;
        }
        if (placementId == null || placementId.isEmpty()) {
            return WindAdError.ERROR_INVALID_ADSLOT_ID;
        }
        // Only this network check is made; the slot, strategy and app errors that the real service
        // reports never come from here.
        ConnectivityManager manager = (ConnectivityManager) sharedAds.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return WindAdError.ERROR_SIGMOB_REQUEST;
        }
        return null;
    }
}
