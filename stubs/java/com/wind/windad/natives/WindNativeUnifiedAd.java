/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.natives;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.wind.windad.WindAdError;
import com.wind.windad.WindAds;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads as many native ads as the request asks for. Each has a title, a description and an image
 * creative, kept in the app's cache and named by a file URL.
 */
public class WindNativeUnifiedAd {
    public interface NativeAdLoadListener {
        void onError(WindAdError error, String placementId);

        void onFeedAdLoad(String placementId);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final WindNativeAdRequest request;
    private List<NativeADData> dataList;
    private int loads;

    public WindNativeUnifiedAd(Activity activity, WindNativeAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void loadAd(final NativeAdLoadListener listener) {
        final WindAdError error = WindAds.loadError(request.placementId);
        final int batch = ++loads;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error, request.placementId);
                    return;
                }
                List<NativeADData> list = new ArrayList<>();
                // Exactly adCount ads always come back, where the real service may return fewer.
                for (int i = 1; i <= request.adCount; i++) {
                    int color = Color.HSVToColor(new float[] {(batch * 97 + i * 40) % 360, 0.6f, 0.85f});
                    // The pattern type is always 1, an image ad, so no video ad ever loads here.
                    list.add(new NativeADData("广告 " + batch + "-" + i, "placement " + request.placementId,
                            creative(i, color, 96), creative(i, color, 360), 1));
                }
                dataList = list;
                listener.onFeedAdLoad(request.placementId);
            }
        });
    }

    public List<NativeADData> getNativeADDataList() {
        return dataList;
    }

    /** A solid image of the ad's colour, written to the cache; its file URL. */
    private String creative(int index, int color, int size) {
        File file = new File(activity.getCacheDir(), "wind_ad_" + index + "_" + size + ".png");
        Bitmap bitmap = Bitmap.createBitmap(size, size * 9 / 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return null;
        }
        return "file://" + file.getAbsolutePath();
    }
}
