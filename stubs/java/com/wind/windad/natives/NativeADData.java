/*
 * Stand-in for the Wind (Sigmob) ad SDK, an ad service: only the members the game calls, doing
 * the plain work of an ad that loads and shows, so that the game's code runs.
 */
package com.wind.windad.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wind.windad.WindAdError;

import java.util.List;

/**
 * One loaded native ad. The binds deliver the listener's events: a click on a bound view, the ad's
 * exposure when its view is shown, and the dislike view's click.
 */
public class NativeADData {
    public interface DislikeInteractionCallback {
        void onShow();

        void onCancel();

        void onSelected(int position, String value, boolean enforce);
    }

    public interface NativeADMediaListener {
        void onVideoLoad();

        void onVideoError(WindAdError error);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoCompleted();
    }

    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imageUrl;
    private final int adPatternType;
    private DislikeInteractionCallback dislikeCallback;

    NativeADData(String title, String desc, String iconUrl, String imageUrl, int adPatternType) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.adPatternType = adPatternType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** 1 and 2 are image ads, 4 a video ad. */
    public int getAdPatternType() {
        return adPatternType;
    }

    /** Makes the ad's view through the render, renders it and puts it in the container. */
    public void connectAdToView(Activity activity, WindNativeAdContainer container, WindNativeAdRender<NativeADData> render) {
        View view = render.createView(activity, adPatternType);
        container.removeAllViews();
        container.addView(view);
        render.renderAdView(view, this);
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void bindViewForInteraction(Context context, View adView, List<View> clickViews, List<View> clickableViews,
                                       View dislikeView, final NativeADEventListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        };
        for (List<View> views : List.of(clickViews, clickableViews)) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(click);
                }
            }
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislikeCallback != null) {
                        // A click only calls onShow and no dislike dialog appears, so onSelected
                        // and onCancel are never called, unlike the real SDK.
                        dislikeCallback.onShow();
                    }
                }
            });
        }
        whenShown(adView, new Runnable() {
            @Override
            public void run() {
                listener.onADExposed();
            }
        });
    }

    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImageResource) {
        for (ImageView imageView : imageViews) {
            if (imageUrl != null) {
                // The image is read from the local file its URL names, where the real SDK loads it
                // over the network.
                imageView.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(imageUrl).getPath()));
            } else if (defaultImageResource != 0) {
                imageView.setImageResource(defaultImageResource);
            }
        }
    }

    /** Video ads only: the media view reports load and start once it is shown. */
    public void bindMediaView(Context context, ViewGroup mediaView, final NativeADMediaListener listener) {
        // onVideoLoad comes at once and onVideoStart on attach; pause, resume, completion and
        // errors never come, since no video plays.
        listener.onVideoLoad();
        whenShown(mediaView, new Runnable() {
            @Override
            public void run() {
                listener.onVideoStart();
            }
        });
    }

    private static void whenShown(View view, final Runnable shown) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void destroy() {
        dislikeCallback = null;
    }
}
