/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.natives;

import android.content.Context;
import android.view.View;

/** The app's renderer of a native ad: makes its view, then fills it with the ad's data. */
public interface WindNativeAdRender<T> {
    View createView(Context context, int viewType);

    void renderAdView(View view, T adData);
}
