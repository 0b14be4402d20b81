package com.misarel.android;

/**
 * The game's callback for one-key login; implemented on the Lua side and called on the GL thread.
 */
public interface ShanYanInvokeCallback {
    void onSuccess(String result);

    void onError(int code, String message);
}
