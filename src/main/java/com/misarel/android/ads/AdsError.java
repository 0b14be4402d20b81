package com.misarel.android.ads;

/**
 * The ad errors the game is told of.
 */
public enum AdsError {
    UNKNOWN(1),
    INIT_FAIL(2),
    NOT_INIT(3),
    NOT_READY(4),
    REQUEST_ERROR(5),
    PLAY_ERROR(6);

    private final int errorCode;

    AdsError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The error's name, with the extra detail after a colon when there is one. */
    public String toString(String extra) {
        return extra == null || extra.isEmpty() ? name() : name() + ": " + extra;
    }
}
