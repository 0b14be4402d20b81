/*
 * Stand-in for the one-key login SDK, a sign-in service: only the members the game calls. It
 * opens a plain auth page and answers with a token made on this device.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
