/*
 * Stand-in for the one-key login SDK, a sign-in service: only the members the game calls. It
 * opens a plain auth page and answers with a token made on this device.
 */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
