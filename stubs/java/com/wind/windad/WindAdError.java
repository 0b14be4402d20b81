/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad;

public enum WindAdError {
    ERROR_REQUEST_NEED_AD_SLOTS_INFO("the request has no ad slot"),
    ERROR_SIGMOB_NOT_INIT("the SDK is not started"),
    ERROR_SIGMOB_NOT_READY("the ad is not ready"),
    ERROR_REQUEST_NEED_DEVICE_ID_INFO("the request has no device id"),
    ERROR_REQUEST_NEED_DEVICE_INFO("the request has no device info"),
    ERROR_REQUEST_APP_IS_CLOSED("the app is closed"),
    ERROR_INVALID_ADSLOT_ID("invalid placement id"),
    REQUEST_AD_SLOT_NOT_EXISTS("the ad slot does not exist"),
    REQUEST_AD_SLOT_IS_CLOSED("the ad slot is closed"),
    REQUEST_OS_TYPE_NOT_MATCH_APP_TYPE("the OS does not match the app"),
    REQUEST_AD_SLOT_NOT_MATCH__AD_TYPE("the ad slot does not match the ad type"),
    ERROR_REQUEST_NO_SUCH_APP("no such app"),
    ERROR_REQUEST_APP_NOT_SET_STRATEGY("the app has no strategy"),
    ERROR_REQUEST_APP_NOT_SET_CHANNEL("the app has no channel"),
    RTB_SIG_DSP_NO_ADS_ERROR("no ads"),
    ERROR_SIGMOB_REQUEST("the request failed"),
    ERROR_SIGMOB_NOT_FOUD_ADAPTER("no adapter"),
    ERROR_SIGMOB_STRATEGY_EMPTY("the strategy is empty"),
    ERROR_SIGMOB_FILE_DOWNLOAD("the ad file could not be downloaded"),
    ERROR_SIGMOB_AD_TIME_OUT("the ad timed out"),
    ERROR_SIGMOB_STRATEGY("the strategy failed");

    private final String message;

    WindAdError(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return 600100 + ordinal();
    }

    public String getMessage() {
        return message;
    }
}
