/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.Splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wind.windad.WindAdError;
import com.wind.windad.WindAds;

/**
 * A splash ad shown over the activity: the app's title and description, a skip button, and a
 * click on the ad. It hides itself after five seconds unless auto hide is off.
 */
public class WindSplashAD {
    private static final long SHOW_MILLIS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final WindSplashAdRequest request;
    private final WindSplashADListener listener;
    private View splashView;

    public WindSplashAD(Activity activity, WindSplashAdRequest request, WindSplashADListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    /** Loads, then shows in the container, or over the whole activity when it is null. */
    public void loadAdAndShow(final ViewGroup container) {
        final WindAdError error = WindAds.loadError(request.placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onSplashAdFailToLoad(error, error.getMessage());
                    return;
                }
                listener.onSplashAdSuccessLoad();
                show(container);
                listener.onSplashAdSuccessPresent();
                if (!request.disableAutoHideAd) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    }, SHOW_MILLIS);
                }
            }
        });
    }

    private void show(ViewGroup container) {
        LinearLayout ad = new LinearLayout(activity);
        ad.setOrientation(LinearLayout.VERTICAL);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(25, 118, 210));
        // The ad is only the request's title and description on a plain colour, with no creative
        // fetched as the real SDK does.
        ad.addView(text(request.appTitle, 28));
        ad.addView(text(request.appDesc, 16));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashAdClicked();
            }
        });
        Button skip = new Button(activity);
        skip.setText("跳过");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        FrameLayout splash = new FrameLayout(activity);
        splash.addView(ad, new FrameLayout.LayoutParams(-1, -1));
        splash.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
        splashView = splash;
        if (container != null) {
            container.addView(splash, new ViewGroup.LayoutParams(-1, -1));
        } else {
            activity.addContentView(splash, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    private TextView text(String value, int size) {
        TextView text = new TextView(activity);
        text.setText(value);
        text.setTextSize(size);
        text.setTextColor(Color.WHITE);
        return text;
    }

    private void close() {
        if (splashView != null && splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
            splashView = null;
            listener.onSplashClosed();
        }
    }
}
