package com.misarel.android;

/**
 * The game's callback for an asynchronous call; implemented on the Lua side.
 */
public interface InvokeCallback {
    void onSuccess(Object result);

    void onError(int code, String message);

    void onCancel();
}
