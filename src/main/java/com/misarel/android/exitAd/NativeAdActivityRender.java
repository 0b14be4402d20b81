/*
 * Renders the exit-game native ad. createView inflates the layout and stores the context, and
 * renderAdView then looks up the child views, wires the close, leave and go-level buttons, fills
 * the icon, title and description, and binds the ad data for interaction and for image or video
 * content. Leave and go-level clicks, and every SDK ad or video event, go to the callback held by
 * ExitGameAdManager and are posted to the GL thread through MainActivityHolder.ACTIVITY.
 * renderAdView relies on createView having run first, because the image and video binding calls
 * use the stored context field. The callback is fetched when each event fires, so whatever is
 * registered at that moment receives it.
 */
package com.misarel.android.exitAd;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.utils.ImageTouchListener;
import com.wind.windad.WindAdError;
import com.wind.windad.natives.NativeADData;
import com.wind.windad.natives.NativeADEventListener;
import com.wind.windad.natives.WindNativeAdRender;

import java.util.ArrayList;
import java.util.List;

public class NativeAdActivityRender implements WindNativeAdRender<NativeADData> {

    private final static String TAG = NativeAdActivityRender.class.getSimpleName();
    /**
     * Set by createView and read later by renderAdView for bindImageViews and bindMediaView; it
     * stays null until createView has run.
     */
    private Context context;

    private ImageView img;// 大图或小图
    private RelativeLayout videoContainer; // 视频广告
    private ImageView icon; // 应用icon或ad logo
    private ImageView buttonClose;
    private ImageView imgLeave;
    private ImageView imgGoLevel;
    private ImageView txtLeave;
    private ImageView txtGoLevel;
    private TextView adTitle;
    private TextView adDesc;
    private ImageView viewFeedback; // 广告反馈
    private ImageView viewViewContent; // 查看详情按钮

    @Override
    public View createView(Context context, int viewType) {
        this.context = context;
        // Inflated with a null parent, so LayoutInflater does not apply the root element's layout
        // parameters from any parent; the SDK places the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.activity_native_ad, null);

    }

    /**
     * Routes game-facing callbacks onto the activity's GL thread rather than running them on the
     * thread that raised the click or SDK event.
     */
    private void runOnGLThread(Runnable r){
        MainActivityHolder.ACTIVITY.runOnGLThread(r);
    }

    /**
     * Uses a touch listener instead of setOnClickListener: an ImageTouchListener is built from a
     * one-element list holding bind (the matching text image) and the click listener. imageView is
     * made clickable so it keeps receiving touch events.
     */
    private void setImageClickEffect(ImageView imageView, final View bind,View.OnClickListener onclickListener)
    {
        ArrayList<View> views = new ArrayList<>();
        views.add(bind);
        ImageTouchListener touchListener = new ImageTouchListener(views, onclickListener);
        imageView.setClickable(true);
        imageView.setOnTouchListener(touchListener);
    }

    /**
     * Looks up every child view, attaches the button handlers, fills the text and icon, then picks
     * which views the SDK treats as ad clicks by pattern type. The buttons are null-checked, but
     * icon, adTitle, adDesc and the interaction views are used directly, so the layout must
     * contain them.
     */
    @Override
    public void renderAdView(View view, NativeADData adData) {
        // 获取所有广告布局的id
        img = view.findViewById(R.id.native_ad_container);
        videoContainer = view.findViewById(R.id.vadeo_container);
        icon = view.findViewById(R.id.adIcon);
        buttonClose = view.findViewById(R.id.imgClose);
        adTitle = view.findViewById(R.id.adTitle);
        adDesc = view.findViewById(R.id.adDesc);
        viewFeedback = view.findViewById(R.id.viewFeedback);
        viewViewContent = view.findViewById(R.id.viewViewContent);
        imgLeave = view.findViewById(R.id.imgLeave);
        imgGoLevel = view.findViewById(R.id.imgGoLevel);
        txtLeave = view.findViewById(R.id.txtLeave);
        txtGoLevel = view.findViewById(R.id.txtGoLevel);

        // 填充广告UI布局
        if (buttonClose != null) {
            // Closing only dismisses the dialog through onBackPressed; unlike leave and go-level,
            // it sends nothing to the game callback.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ExitGameAdDialogFragment._instance != null){
                        ExitGameAdDialogFragment._instance.onBackPressed();
                    }
                }
            });
        }

        if (imgLeave != null) {
            // The dialog is dismissed first and the callback is checked afterwards, so with no
            // callback registered the dialog still closes but the game is not told to exit.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ExitGameAdDialogFragment._instance != null){
                        ExitGameAdDialogFragment._instance.onBackPressed();
                    }
                    final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                    if(cb == null)
                        return;
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onExitGame();
                        }
                    });
                }
            };
            setImageClickEffect(imgLeave,txtLeave,listener);
        }

        if (imgGoLevel != null){
            // Same flow as the leave button, but it reports onGoLevel so the game continues
            // instead of exiting.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ExitGameAdDialogFragment._instance != null){
                        ExitGameAdDialogFragment._instance.onBackPressed();
                    }
                    final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                    if(cb == null)
                        return;
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onGoLevel();
                        }
                    });
                }
            };
            setImageClickEffect(imgGoLevel,txtGoLevel,listener);

        }

        // The icon is loaded with Glide only for a non-empty URL; a null or empty URL hides it
        // with GONE, so it also takes no layout space.
        if (!TextUtils.isEmpty(adData.getIconUrl())) {
            icon.setVisibility(View.VISIBLE);
            // url请求图片 API
            Glide.with(view).load(adData.getIconUrl()).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }

        Log.d(TAG, "title " + adData.getTitle());
        // A null or empty title falls back to the fixed prompt text, and the description below
        // uses the same fallback, so neither text view is left blank.
        if (!TextUtils.isEmpty(adData.getTitle())) {
            adTitle.setText(adData.getTitle());
        } else {
            adTitle.setText("具体请点击查看详情");
        }
        Log.d(TAG, "desc " + adData.getDesc());
        if (!TextUtils.isEmpty(adData.getDesc())) {
            adDesc.setText(adData.getDesc());
        } else {
            adDesc.setText("具体请点击查看详情");
        }

        // Both lists go to bindViewForInteraction. The view-content button is always in
        // clickableViews, while the main image joins clickViews only for image patterns.
        List<View> clickViews = new ArrayList<>();
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(viewViewContent);

        List<ImageView> imageViews = new ArrayList<>();
        // For example, patternType 2 puts img in clickViews and imageViews, which leads to
        // bindImageViews; 4 leaves both lists empty and leads to bindMediaView into
        // videoContainer; any other value, such as 3, binds neither images nor video, and only the
        // icon and text appear.
        int patternType = adData.getAdPatternType();
        Log.d(TAG, "patternType:" + patternType);
        // 1、2 为图片广告
        if (patternType == 1 || patternType == 2) {
            clickViews.add(img);
            imageViews.add(img);
        }

        // Each SDK event is logged, then the current callback is fetched; if none is registered
        // the event is dropped, otherwise the matching method is posted to the GL thread.
        adData.bindViewForInteraction(view.getContext(), view, clickViews, clickableViews, viewFeedback, new NativeADEventListener() {

            @Override
            public void onADExposed() {
                // 广告曝光回调
                Log.d(TAG, "onADExposed: ");
                final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                if(cb == null)
                    return;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onAdExposed();
                    }
                });
            }

            @Override
            public void onADClicked() {
                // 广告点击回调
                Log.d(TAG, "onADClicked: ");
                final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                if(cb == null)
                    return;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onAdClicked();
                    }
                });
            }

            @Override
            public void onADError(WindAdError error) {
                // 广告失败回调
                Log.d(TAG, "onADError error code :" + error.toString());
                final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                if(cb == null)
                    return;
                // The code and message are read on the event's thread and captured as finals, so
                // the posted runnable only needs plain values.
                final int errorCode = error.getErrorCode();
                final String errorMsg = error.getMessage();
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onAdError(errorCode,errorMsg);
                    }
                });
            }

            @Override
            public void onADStatusChanged(String status) {
                // 广告状态变化
                Log.d(TAG, "onADStatusChanged: " + status);

                final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                if(cb == null)
                    return;
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onAdStateChanged(status);
                    }
                });
            }
        });

        // 根据广告类型绑定广告容器
        if (!imageViews.isEmpty()) {
            // 绑定可点击的图片容器
            adData.bindImageViews(context, imageViews, 0);
        } else {
            // 绑定视频容器
            if (patternType == 4) {
                // Reached only for pattern 4. The video listener repeats the same pattern: log,
                // fetch the callback, return if it is missing, otherwise post the matching video
                // method to the GL thread.
                adData.bindMediaView(context, videoContainer, new NativeADData.NativeADMediaListener() {
                    @Override
                    public void onVideoStart() {
                        Log.d(TAG, "onVideoStart: ");
                        final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                        if(cb == null)
                            return;
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onVideoStart();
                            }
                        });
                    }

                    @Override
                    public void onVideoPause() {
                        Log.d(TAG, "onVideoPause: ");
                        final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                        if(cb == null)
                            return;
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onVideoPause();
                            }
                        });
                    }

                    @Override
                    public void onVideoResume() {
                        Log.d(TAG, "onVideoResume: ");
                        final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                        if(cb == null)
                            return;
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onVideoResume();
                            }
                        });
                    }

                    @Override
                    public void onVideoCompleted() {
                        Log.d(TAG, "onVideoCompleted: ");
                        final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                        if(cb == null)
                            return;
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onVideoCompleted();
                            }
                        });
                    }

                    @Override
                    public void onVideoError(WindAdError windAdError) {
                        Log.d(TAG, "onVideoError: " + windAdError.toString());
                        final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                        if(cb == null)
                            return;
                        final int errorCode = windAdError.getErrorCode();
                        final String errorMsg = windAdError.getMessage();
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onVideoError(errorCode,errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onVideoLoad() {
                        Log.d(TAG, "onVideoLoad: ");
                        final ExitGameAdCallBack cb = ExitGameAdManager.getInstance().getCallback();
                        if(cb == null)
                            return;
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.onVideoLoad();
                            }
                        });
                    }
                });
            }
        }
    }
}
