/*
 * Builds its children in code: a full-size SurfaceView, a centred status text and a controller
 * overlay with back, play/pause, restart, seek slider and speed controls. playWithMode replaces
 * any MediaPlayer with a new one prepared asynchronously; onPrepared starts playback and a
 * progress task that reposts itself every 500 ms while the player is prepared. State changes go
 * through setPlayState and releasePlayer, which keep playState, the button icon and the listener
 * in step. requestPlayMode resizes the view through its layout params, and the host must forward
 * activity pause and resume and network changes.
 */
package com.misarel.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * The video player view: plays through the platform's MediaPlayer, shows a controller (back,
 * play/pause, restart, slider, speed) when asked, and reports each event to the listener.
 */
public class SuperPlayerView extends FrameLayout {
    /**
     * Implemented by the host: hideViews runs on entering full screen, showViews on returning to
     * window mode, and onQuit comes from the back button or onBackPressed.
     */
    public interface PlayerViewCallback {
        void hideViews();

        void showViews();

        /** @param playMode the mode the player was in when the user left it */
        void onQuit(int playMode);
    }

    /**
     * END is also the state before any play and after a release, so getPlayState reports END until
     * onPrepared fires.
     */
    public static final int PLAYSTATE_PLAYING = 1;
    public static final int PLAYSTATE_PAUSE = 2;
    public static final int PLAYSTATE_END = 3;
    /**
     * The modes requestPlayMode takes; the view starts in window mode.
     */
    public static final int PLAYMODE_WINDOW = 1;
    public static final int PLAYMODE_FULLSCREEN = 2;
    public static final int PLAYMODE_FLOAT = 3;

    /**
     * changeSpeed cycles through these, and resetPlayer goes back to index 0, which is 1x.
     */
    private static final float[] SPEEDS = {1f, 1.25f, 1.5f, 2f};
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final SurfaceView video;
    private final LinearLayout controller;
    private final TextView title;
    private final TextView status;
    private final ImageButton playPause;
    private final SeekBar slider;
    private final TextView speed;

    /**
     * player is null when nothing is loaded, and prepared turns true only in onPrepared and false
     * in releasePlayer; the controls check both, since MediaPlayer's start, pause and seekTo are
     * invalid before preparation.
     */
    private MediaPlayer player;
    private boolean prepared;
    private SuperPlayerModel model;
    private VideoPlayerListener listener;
    private PlayerViewCallback callback;
    private int playState = PLAYSTATE_END;
    private int playMode = PLAYMODE_WINDOW;
    /**
     * A copy of the layout params from window mode, restored when the view goes back to window
     * mode.
     */
    private ViewGroup.LayoutParams windowParams;
    private boolean portrait;
    private boolean autoOrientate;
    private boolean showGestureController = true;
    /**
     * Set only while a player exists and was paused by onNetworkStatusChange; releasePlayer clears
     * it, so the resume branch there always finds a player.
     */
    private boolean pausedByNetwork;
    private int speedIndex;

    /**
     * Positions are milliseconds, matching the slider max set in onPrepared, while the listener
     * gets seconds: 61500 ms is reported as 61.5. The task stops reposting once the player is
     * released or unprepared.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                slider.setProgress(player.getCurrentPosition());
                if (listener != null) {
                    listener.onPlayProgress(player.getCurrentPosition() / 1000.0, player.getDuration() / 1000.0);
                }
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        video = new SurfaceView(context);
        // The surface may appear after playWithMode, so the display is attached here as well; on
        // destroy it is detached so the player isn't left holding a dead surface.
        video.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        // A tap toggles VISIBLE and INVISIBLE; if setShowController(false) made the controller
        // GONE, a tap still shows it again unless gesture control is off.
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showGestureController) {
                    controller.setVisibility(controller.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                }
            }
        });
        // -1 is MATCH_PARENT and -2 WRAP_CONTENT; children stack in add order, so the controller
        // added last draws over the video and the status text.
        addView(video, new LayoutParams(-1, -1));

        status = new TextView(context);
        status.setTextColor(Color.WHITE);
        status.setVisibility(GONE);
        addView(status, new LayoutParams(-2, -2, Gravity.CENTER));

        controller = new LinearLayout(context);
        controller.setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.addView(button(R.drawable.btn_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        top.addView(title);
        controller.addView(top);
        // This weighted empty view takes the spare height, pushing the top bar up and the bottom
        // bar down.
        controller.addView(new View(context), new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x80000000);
        playPause = button(R.drawable.btn_play, new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        bottom.addView(playPause);
        bottom.addView(button(R.drawable.btn_restart, new OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        }));
        slider = new SeekBar(context);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the user lets go; progress is milliseconds, so a drag
                // to 30000 seeks there and reports 30.0 to the listener.
                if (player != null && prepared) {
                    player.seekTo(seekBar.getProgress());
                    if (listener != null) {
                        listener.onUserDragTo(seekBar.getProgress() / 1000.0);
                    }
                }
            }
        });
        bottom.addView(slider, new LinearLayout.LayoutParams(0, -2, 1f));
        speed = new TextView(context);
        speed.setTextColor(Color.WHITE);
        speed.setBackgroundColor(Color.rgb(30, 136, 229));
        speed.setPadding(16, 8, 16, 8);
        // Set before any click, so the label starts at "1.0x".
        speed.setText(speedText());
        speed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSpeed();
            }
        });
        bottom.addView(speed);
        controller.addView(bottom);
        addView(controller, new LayoutParams(-1, -1));
    }

    private ImageButton button(int image, OnClickListener onClick) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(image);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * A float concatenates as its decimal text: index 0 gives "1.0x" and index 1 gives "1.25x".
     */
    private String speedText() {
        return SPEEDS[speedIndex] + "x";
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayerViewCallback(PlayerViewCallback callback) {
        this.callback = callback;
    }

    /** Plays the model's best quality, or its URL. */
    public void playWithMode(SuperPlayerModel model) {
        this.model = model;
        title.setText(model.title);
        // The old player goes first, and if one existed the listener gets onPlayStop, so a replay
        // reports a stop before the new start.
        releasePlayer();
        // A null or empty quality list falls back to videoURL.
        String url = model.multiVideoURLs != null && !model.multiVideoURLs.isEmpty()
                ? model.multiVideoURLs.get(0).url : model.videoURL;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                slider.setMax(mp.getDuration());
                mp.start();
                setPlayState(PLAYSTATE_PLAYING);
                post(progressTask);
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(PLAYSTATE_END);
                if (listener != null) {
                    listener.onPlayComplete();
                }
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not then call onCompletion;
        // the listener gets onPlayStop, not onPlayComplete.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();
                return true;
            }
        });
        try {
            player.setDataSource(url);
            // The display is attached now only when the surface already exists; otherwise
            // surfaceCreated attaches it later.
            if (video.getHolder().getSurface() != null && video.getHolder().getSurface().isValid()) {
                player.setDisplay(video.getHolder());
            }
            // Until onPrepared runs, prepared stays false, so play/pause, restart, seek and speed
            // leave the player alone.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
        }
    }

    SuperPlayerModel getModel() {
        return model;
    }

    /**
     * The pause icon shows only while playing; every other state shows the play icon.
     */
    private void setPlayState(int state) {
        playState = state;
        playPause.setImageResource(state == PLAYSTATE_PLAYING ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    /**
     * Ignored before preparation; afterwards the listener is told the new state, true after a
     * resume and false after a pause.
     */
    private void togglePause() {
        if (player == null || !prepared) {
            return;
        }
        if (playState == PLAYSTATE_PLAYING) {
            player.pause();
            setPlayState(PLAYSTATE_PAUSE);
        } else {
            player.start();
            setPlayState(PLAYSTATE_PLAYING);
            post(progressTask);
        }
        if (listener != null) {
            listener.onUserTogglePauseBtn(playState == PLAYSTATE_PLAYING);
        }
    }

    /**
     * Because it starts from position 0 in any state, restart also replays a video that has ended.
     */
    private void restart() {
        if (player == null || !prepared) {
            return;
        }
        player.seekTo(0);
        player.start();
        setPlayState(PLAYSTATE_PLAYING);
        if (listener != null) {
            listener.onUserToggleRestartBtn();
        }
    }

    /**
     * The label and the listener move on even when there is no prepared player to take the speed;
     * setPlaybackParams can throw where speed changes are unsupported, and that is only logged.
     */
    private void changeSpeed() {
        speedIndex = (speedIndex + 1) % SPEEDS.length;
        speed.setText(speedText());
        if (player != null && prepared) {
            try {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(SPEEDS[speedIndex]));
            } catch (RuntimeException e) {
                android.util.Log.w("SuperPlayerView", "speed not supported: " + e);
            }
        }
        if (listener != null) {
            listener.onUserChangeSpeed(SPEEDS[speedIndex]);
        }
    }

    /** The activity came back: playback goes on where it was playing. */
    public void onResume() {
        // onPause pauses the player without touching playState, so only a video that was playing
        // restarts here and a user pause stays paused.
        if (player != null && prepared && playState == PLAYSTATE_PLAYING) {
            player.start();
            post(progressTask);
        }
    }

    /** The activity went away: playback holds, and resumes with it. */
    public void onPause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Shared by replay, errors, release and reset; onPlayStop fires only when a player existed, so
     * a second call in a row does nothing beyond removing the progress task.
     */
    private void releasePlayer() {
        removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
            pausedByNetwork = false;
            setPlayState(PLAYSTATE_END);
            if (listener != null) {
                listener.onPlayStop();
            }
        }
    }

    public void release() {
        releasePlayer();
    }

    /** Back to the state before any play. */
    public void resetPlayer() {
        releasePlayer();
        slider.setProgress(0);
        speedIndex = 0;
        speed.setText(speedText());
        pausedByNetwork = false;
        status.setVisibility(GONE);
    }

    public int getPlayState() {
        return playState;
    }

    public int getPlayMode() {
        return playMode;
    }

    /** Window mode keeps the size it was given; full screen fills the parent; float takes the global float rect. */
    public void requestPlayMode(int mode) {
        // Params are saved only when leaving window mode, so going from full screen to float keeps
        // the original window size. The cast requires a FrameLayout parent.
        if (playMode == PLAYMODE_WINDOW) {
            windowParams = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) getLayoutParams());
        }
        playMode = mode;
        if (mode == PLAYMODE_FULLSCREEN) {
            setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            if (callback != null) {
                callback.hideViews();
            }
        } else if (mode == PLAYMODE_FLOAT) {
            // Example: a rect at x 20, y 100 with size 480 by 270 places a 480x270 view at left
            // margin 20 and top margin 100.
            SuperPlayerGlobalConfig.TXRect rect = SuperPlayerGlobalConfig.getInstance().floatViewRect;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width, rect.height);
            params.leftMargin = rect.x;
            params.topMargin = rect.y;
            setLayoutParams(params);
        } else if (windowParams != null) {
            setLayoutParams(windowParams);
            if (callback != null) {
                callback.showViews();
            }
        }
        // Runs after the mode is set, because applyOrientation only acts in full screen.
        applyOrientation();
    }

    public void forceFullWindow(boolean force) {
        requestPlayMode(force ? PLAYMODE_FULLSCREEN : PLAYMODE_WINDOW);
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
        applyOrientation();
    }

    public void setAutoOrientateEnabled(boolean enabled) {
        this.autoOrientate = enabled;
        applyOrientation();
    }

    /** In full screen the activity turns with the video: with the sensor, or fixed to the video's side. */
    private void applyOrientation() {
        if (playMode == PLAYMODE_FULLSCREEN && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(autoOrientate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    : portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void setShowController(boolean show) {
        controller.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowGestureController(boolean show) {
        this.showGestureController = show;
    }

    /**
     * Disabling stops user drags only; the progress task still moves the slider.
     */
    public void setVideoSliderEnabled(boolean enabled) {
        slider.setEnabled(enabled);
    }

    /** The user leaves the player; the callback decides by the mode. */
    public void onBackPressed() {
        if (callback != null) {
            callback.onQuit(playMode);
        }
    }

    /** Playback holds while the network is gone, and goes on when it is back. */
    public void onNetworkStatusChange() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        if (!connected && playState == PLAYSTATE_PLAYING) {
            player.pause();
            setPlayState(PLAYSTATE_PAUSE);
            pausedByNetwork = true;
            status.setText("网络已断开");
            status.setVisibility(VISIBLE);
        } else if (connected && pausedByNetwork) {
            pausedByNetwork = false;
            status.setVisibility(GONE);
            player.start();
            setPlayState(PLAYSTATE_PLAYING);
        }
    }
}
