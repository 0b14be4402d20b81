/*
 * Opens, drives and closes a video player view layered over the activity's frame layout, and
 * reports player events to a delegate. The open path works in order: it stores the requested
 * rectangle and flags, inflates the container, sizes the player and its background, runs create
 * and resume, loads the URL and applies full-window mode. A player counts as open only while the
 * player view reference is set, so most public entries check isAlive first, and closePlayer clears
 * both view references. Delegate notifications are posted with runOnGLThread and check the
 * delegate again when they run. A network observer registered in the constructor forwards
 * connectivity changes to an open player.
 */
package com.misarel.video.player;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.misarel.android.BaseActivity;
import com.misarel.android.receiver.NetworkStatusChangeBroadcastReceiver;
import com.tencent.rtmp.TXLiveBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the player view's callback: initView registers this instance, so the view calls
 * onQuit, hideViews and showViews here.
 */
public class VideoPlayerLogic implements SuperPlayerView.PlayerViewCallback {

    public static String TAG = "vp_dev";

    private BaseActivity mActivity = null;

    private View mPlayerViewContainer = null;
    private SuperPlayerView mPlayerView = null;

    private LayoutInflater mLayoutInflater = null;

    // 变量
    private boolean mForceFullWindow = false;
    /**
     * Orientation reapplied by onPlayerResume each time a view that is already playing resumes.
     */
    private boolean mPortrait = false;

    private VideoPlayerDelegate mDelegate = null;

    /**
     * Player rectangle in the frame layout's pixel units, truncated to int for the layout params;
     * these defaults apply only if the no-argument openPlayer runs before any parameterized call.
     */
    private float mX = 0;
    private float mY = 0;
    private float mW = 360;
    private float mH = 360;
    private boolean mShowController = true;
    private boolean mShowGestureController = true;
    private String mVideoUrl = "http://203.0.113.10/2.mp4";

    private NetworkStatusChangeBroadcastReceiver.Observer networkStatusObserver;

    public VideoPlayerLogic(BaseActivity activity) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);

        // Forwards receiver notifications to onNetworkStatusChange; it is added once per instance
        // in the constructor, not on every open.
        networkStatusObserver =
                new NetworkStatusChangeBroadcastReceiver.Observer() {
                    @Override
                    public void _notify() {
                        VideoPlayerLogic.this.onNetworkStatusChange();
                    }
                };

        NetworkStatusChangeBroadcastReceiver.getInstance()
                .addObserver(networkStatusObserver);
    }

    public void onNetworkStatusChange() {

        // Notifications can arrive while no player is open and are dropped then.
        if (!isAlive())
            return;

        mPlayerView.onNetworkStatusChange();
    }

    public void setVideoPlayerListener(final VideoPlayerListener listener) {
        mPlayerView.setVideoPlayerListener(listener);
    }

    public void setDelegate(final VideoPlayerDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Requires API level ICE_CREAM_SANDWICH_MR1 or higher; openPlayer and every manager wrapper
     * check this before acting.
     */
    public boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /**
     * Returns false on an unsupported platform, and returns true without rebuilding if a player is
     * already open, so a repeated call keeps the old rectangle and controller flags.
     */
    public boolean openPlayer() {

        if (isSupport() == false)
            return false;

        if (isAlive())
            return true;

        FrameLayout frameLayout = mActivity.getFrameLayout();

        // findViewById 必须从 mPlayerViewContainer 从来找
        mPlayerViewContainer = mLayoutInflater.inflate(R.layout.fragment_video_player, frameLayout, false);
        mPlayerView = mPlayerViewContainer.findViewById(R.id.superVodPlayerView);

        // The 1x1 size is replaced just below; for example x=10.7 and w=320.9 give leftMargin 10
        // and width 320, because the casts truncate.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);

        Log.d(TAG, mX + " " + mY + " " + mW + " " + mH);
        layoutParams.width = (int) mW;
        layoutParams.height = (int) mH;

        layoutParams.leftMargin = (int) mX;
        layoutParams.topMargin = (int) mY;

        // These display metrics only feed the debug log; none of them affect the layout.
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float scaledDensity = dm.scaledDensity;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        Log.d(TAG, "density:"+density+" densityDpi:"+densityDpi
                +" widthPixels:"+widthPixels+" heightPixels:"+heightPixels +
                " scaledDensity:"+scaledDensity+" xdpi:"+xdpi+" ydpi:"+ydpi+" ");

        // The same params object goes on the player and on its background, so the background
        // covers exactly the player rectangle.
        mPlayerView.setLayoutParams(layoutParams);
        TextView view = mPlayerViewContainer.findViewById(R.id.background);
        view.setLayoutParams(layoutParams);

        frameLayout.addView(mPlayerViewContainer);

        mPlayerView.setFocusable(true);
        mPlayerView.setFocusableInTouchMode(true);

        boolean bRequestFocus = mPlayerView.requestFocus();

        // A failed focus request is only logged and does not stop the open.
        Log.d(TAG, "request focus:" + bRequestFocus);

        mPlayerView.setShowController(mShowController);
        mPlayerView.setShowGestureController(mShowGestureController);
        // Create runs before resume because it registers this instance as the view callback and
        // fills in the global player config.
        onPlayerCreate();
        onPlayerResume();

        // The delegate is checked before posting and again on the GL thread, since setDelegate may
        // change it in between.
        if (mDelegate != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onPopout();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Stores every argument before calling openPlayer so the new rectangle and flags are used when
     * the view is built; if a player is already open, only the new URL and the full-window flag
     * take effect, and portrait waits for the next resume.
     */
    public boolean openPlayer(String videoUrl,
                              float x,
                              float y,
                              float w,
                              float h,
                              boolean forceFullWindow,
                              boolean portrait,
                              boolean showController,
                              boolean showGestureController) {

        mVideoUrl = videoUrl;
        mX = x;
        mY = y;
        mW = w;
        mH = h;
        mForceFullWindow = forceFullWindow;
        mPortrait = portrait;
        mShowController = showController;
        mShowGestureController = showGestureController;

        if (openPlayer() == false)
            return false;

        // Loads the URL only after openPlayer succeeded, because playNewVideo returns early
        // without a live view.
        playNewVideo(mVideoUrl);

        mPlayerView.forceFullWindow(mForceFullWindow);

        return true;
    }

    public boolean closePlayer() {

        if (isAlive() == false)
            return false;

        // Pause and destroy need mPlayerView, so they must run before the references are cleared;
        // clearing them is what makes isAlive false afterwards.
        onPlayerPause();
        onPlayerDestroy();

        FrameLayout frameLayout = mActivity.getFrameLayout();
        frameLayout.removeView(mPlayerViewContainer);
        mPlayerViewContainer = null;
        mPlayerView = null;

        if (mDelegate != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (mDelegate != null) {
                        mDelegate.onDispose();
                    }
                }
            });
        }

        // Focus returns to the GL surface view once the player container is removed.
        mActivity.getCocos2dxGLSurfaceView().requestFocus();
        // onPlayerCreate kept the screen on while the player was open; it may sleep again.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return true;
    }

    /**
     * 生命周期onPlayerCreate
     */
    public void onPlayerCreate() {
        Window window = mActivity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();
        initData();
    }

    /**
     * The only open flag: openPlayer sets mPlayerView and closePlayer sets it to null.
     */
    public boolean isAlive() {
        return mPlayerView != null;
    }

    public void onPlayerResume() {
        if (isAlive() == false)
            return;

        // Resume only acts while playing. A view in float mode is switched to window mode before
        // orientation is reapplied.
        if (mPlayerView.getPlayState() == SuperPlayerView.PLAYSTATE_PLAYING) {
            mPlayerView.onResume();
            if (mPlayerView.getPlayMode() == SuperPlayerView.PLAYMODE_FLOAT) {
                mPlayerView.requestPlayMode(SuperPlayerView.PLAYMODE_WINDOW);
            }
            // Portrait comes from the most recent parameterized openPlayer and is reapplied on
            // every resume while playing.
            mPlayerView.setPortrait(mPortrait);
        }
    }


    private void checkPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions(mActivity, permissionList.toArray(new String[0]), 100);
            }
        }
    }

    /**
     * Returns true whenever a player is open, whatever the view does with the press; false lets
     * the caller handle back itself.
     */
    public boolean onBackPressed() {
        if (isAlive() == false)
            return false;

        mPlayerView.onBackPressed();

        return true;
    }

    private void initView() {
        mPlayerView.setPlayerViewCallback(this);
    }

    private void initData() {
        initSuperVodGlobalSetting();
    }

    /**
     * 初始化超级播放器全局配置
     */
    private void initSuperVodGlobalSetting() {
        // Settings go into a process-wide singleton, so every open writes the same values into it
        // again.
        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        // 开启悬浮窗播放
        prefs.enableFloatWindow = true;
        // 设置悬浮窗的初始|位置以及宽高
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();
        rect.x = 0;
        rect.y = 0;
        rect.width = 810;
        rect.height = 540;
        prefs.floatViewRect = rect;
        // 设置最大缓存数目
        prefs.maxCacheItem = 5;
        // 设置播放器硬件加速
        prefs.enableHWAcceleration = true;
        // 设置播放器渲染方式
        prefs.renderMode = 1;
        // 配置播放器的指定区域为播放时移播放区域
        prefs.playShiftDomain = "vcloudtimeshift.qcloud.com";
    }


    public void onPlayerPause() {
        Log.d(TAG, "onPlayerPause");

        // Returns early when no player is open, so closePlayer and lifecycle hooks can call it
        // unconditionally.
        if (isAlive() == false)
            return;

        // Views in float mode are not paused here.
        if (mPlayerView.getPlayMode() != SuperPlayerView.PLAYMODE_FLOAT) {
            mPlayerView.onPause();
        }
    }

    public void onPlayerDestroy() {
        Log.d(TAG, "onPlayerDestroy");

        if (isAlive() == false)
            return;

        // release runs first in every mode. The float mode exception applies only to resetPlayer.
        mPlayerView.release();
        if (mPlayerView.getPlayMode() != SuperPlayerView.PLAYMODE_FLOAT) {
            mPlayerView.resetPlayer();
        }
    }

    private boolean isLivePlay(SuperPlayerModel model) {
        String url = model.videoURL;
        if (TextUtils.isEmpty(model.videoURL)) {
            return false;
        }
        if (url.startsWith("rtmp://")) {
            return true;
        } else if ((url.startsWith("http://") || url.startsWith("https://"))
                && url.contains(".flv")) {
            return true;
        }
        return false;
    }

    /**
     * 直接播放视频
     */
    public void playNewVideo(String videoURL) {

        if (isAlive() == false)
            return;

        // A fresh model is built on each call, with a fixed title and placeholder image.
        SuperPlayerModel superVodPlayerModel = new SuperPlayerModel();
        superVodPlayerModel.title = "返回游戏";
        // 普通点播视频播放
        superVodPlayerModel.videoURL = videoURL;

        superVodPlayerModel.placeholderImage = "http://xiaozhibo-10055601.file.myqcloud.com/coverImg.jpg";
        // 配置播放器id
        superVodPlayerModel.appid = 12345678;
        // URLs on this host get their own app ID, set globally through TXLiveBase, and three
        // quality entries: the original URL plus copies in which every ".flv" becomes "_900.flv"
        // or "_550.flv", so a/b.flv also yields a/b_900.flv and a/b_550.flv.
        if (!TextUtils.isEmpty(superVodPlayerModel.videoURL) && superVodPlayerModel.videoURL.contains("5815.liveplay.myqcloud.com")) {
            superVodPlayerModel.appid = 1000000001;
            TXLiveBase.setAppID("1000000001");
            superVodPlayerModel.multiVideoURLs = new ArrayList<>(3);
            superVodPlayerModel.multiVideoURLs.add(new SuperPlayerUrl("超清", superVodPlayerModel.videoURL));
            superVodPlayerModel.multiVideoURLs.add(new SuperPlayerUrl("高清", superVodPlayerModel.videoURL.replace(".flv", "_900.flv")));
            superVodPlayerModel.multiVideoURLs.add(new SuperPlayerUrl("标清", superVodPlayerModel.videoURL.replace(".flv", "_550.flv")));
        }
        // This check is separate, not an else-if, so a URL containing both hosts ends with this
        // second app ID while keeping the quality list built above.
        if (!TextUtils.isEmpty(superVodPlayerModel.videoURL) && superVodPlayerModel.videoURL.contains("3891.liveplay.myqcloud.com")) {
            superVodPlayerModel.appid = 1000000002;
            TXLiveBase.setAppID("1000000002");
        }
        // The model is handed to the view, which decides how to play the URL.
        mPlayerView.playWithMode(superVodPlayerModel);
    }

    /**
     * No-op implementations required by the callback interface.
     */
    @Override
    public void hideViews() {

    }

    @Override
    public void showViews() {

    }

    /**
     * Window mode leaves the player open and hands the back action to the delegate. Any other
     * mode resets the player and closes it.
     */
    @Override
    public void onQuit(int playMode) {
        if (playMode == SuperPlayerView.PLAYMODE_WINDOW) {

            if (mDelegate != null) {
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDelegate != null) {
                            mDelegate.onWindowBackPress();
                        }
                    }
                });
            }

        } else {
            // closePlayer then pauses, releases and removes the view and posts onDispose to the
            // delegate.
            mPlayerView.resetPlayer();
            closePlayer();
        }
    }

    public void setAutoOrientateEnabled(boolean isEnabled) {
        mPlayerView.setAutoOrientateEnabled(isEnabled);
    }

    public void setVideoSliderEnabled(boolean isEnabled) {
        mPlayerView.setVideoSliderEnabled(isEnabled);
    }
}
