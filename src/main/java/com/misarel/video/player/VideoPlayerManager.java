/*
 * Lazily creates one process-wide manager bound to the activity in MainActivityHolder; it owns a
 * single VideoPlayerLogic and registers the platform helper class by name with APSManager. Calls
 * may come from any thread: each is posted to the UI thread with runOnUiThread and checks platform
 * support before touching the logic. Player events flow the other way: the caller's listener is
 * wrapped so that each player callback is posted again to the GL thread before it reaches that
 * listener. openVideoPlayer reports only whether the request was posted, not whether the player
 * opened.
 */
package com.misarel.video.player;

import com.misarel.android.BaseActivity;
import com.misarel.android.MainActivityHolder;
import com.misarel.hellolua.aps.APSManager;

public class VideoPlayerManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile VideoPlayerManager instance;

    private BaseActivity mContext;
    private VideoPlayerLogic mVideoPlayerLogic;

    private static final String TAG = VideoPlayerManager.class.getSimpleName();

    private VideoPlayerListener mVideoPlayerListener = null;

    private VideoPlayerManager(BaseActivity context) {
        this.mContext = context;

        // Building the logic also registers its network observer, so this happens once for the
        // process.
        this.mVideoPlayerLogic = new VideoPlayerLogic(this.mContext);

        APSManager.getInstance().registerPlatformHelper(VideoPlayerPlatformHelper.class.getName());
    }

    /**
     * Lets callers test for the singleton without creating it.
     */
    public static boolean hasInit() {
        return instance != null;
    }

    /**
     * The activity is read from MainActivityHolder only on the first call; later calls return the
     * same instance bound to that activity.
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager(MainActivityHolder.ACTIVITY);
                }
            }
        }

        return instance;
    }

    public boolean openVideoPlayer(final String videoUrl,
                                final float x,
                                final float y,
                                final float width,
                                final float height,
                                final boolean forceFullWindow,
                                final boolean portrait,
                                final boolean showController,
                                final boolean showGestureController) {

        // Returns true as soon as the open is posted; the logic's own result on the UI thread is
        // discarded, so a failed open still reports true.
        if (mVideoPlayerLogic.isSupport()) {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mVideoPlayerLogic.openPlayer(videoUrl, x, y, width, height,
                            forceFullWindow, portrait, showController, showGestureController);
                }
            });

            return true;
        }

        // Native not support!
        return false;
    }

    /**
     * Support is checked inside the posted task, so nothing happens on the caller's thread;
     * closePlayer itself returns early when no player is open.
     */
    public void closeVideoPlayer() {
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (mVideoPlayerLogic.isSupport())
                    mVideoPlayerLogic.closePlayer();
            }
        });
    }

    /**
     * Like the other setters, this defers both the support check and the call to the UI thread.
     */
    public void setAutoOrientateEnabled(final boolean isEnabled) {
        mContext.runOnUiThread(new Runnable() { // run on UI

            @Override
            public void run() {

                if (mVideoPlayerLogic.isSupport())
                    mVideoPlayerLogic.setAutoOrientateEnabled(isEnabled);
            }
        });
    }

    public void setVideoSliderEnabled(final boolean isEnabled) {

        mContext.runOnUiThread(new Runnable() { // run on UI

            @Override
            public void run() {

                if (mVideoPlayerLogic.isSupport())
                    mVideoPlayerLogic.setVideoSliderEnabled(isEnabled);
            }
        });
    }

    public VideoPlayerLogic getVideoPlayerLogic() {
        return this.mVideoPlayerLogic;
    }

    /**
     * The field is stored at once and each wrapper reads it when the event is dispatched, so a
     * later call redirects events even before its own UI task runs.
     */
    public void setVideoPlayerListener(VideoPlayerListener listener) {
        mVideoPlayerListener = listener;

        mContext.runOnUiThread(new Runnable() { // run on UI
            @Override
            public void run() {

                if (mVideoPlayerLogic.isSupport())
                    mVideoPlayerLogic.setVideoPlayerListener(new VideoPlayerListener() {
                        @Override
                        public void onPlayStart() {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onPlayStart();
                                }
                            });
                        }

                        @Override
                        public void onPlayProgress(final double playTime, final double duration) {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onPlayProgress(playTime, duration);
                                }
                            });
                        }

                        @Override
                        public void onPlayStop() {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onPlayStop();
                                }
                            });
                        }

                        @Override
                        public void onUserTogglePauseBtn(final boolean isPlaying) {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onUserTogglePauseBtn(isPlaying);
                                }
                            });
                        }

                        @Override
                        public void onUserToggleRestartBtn() {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onUserToggleRestartBtn();
                                }
                            });

                        }

                        @Override
                        public void onUserDragTo(final double ts) {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onUserDragTo(ts);
                                }
                            });
                        }

                        @Override
                        public void onUserChangeSpeed(final double ts) {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onUserChangeSpeed(ts);
                                }
                            });
                        }

                        // Completion is forwarded the same way, as its own runnable posted to the
                        // GL thread.
                        @Override
                        public void onPlayComplete() {
                            mContext.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mVideoPlayerListener.onPlayComplete();
                                }
                            });
                        }
                    });
            }
        });
    }
}
