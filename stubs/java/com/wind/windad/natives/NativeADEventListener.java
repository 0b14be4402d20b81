/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.natives;

import com.wind.windad.WindAdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(WindAdError error);

    void onADStatusChanged(String status);
}
