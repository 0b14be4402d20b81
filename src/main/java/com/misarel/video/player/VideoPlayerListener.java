/*
 * SuperPlayerView sends progress every 500 ms while prepared and onPlayStop whenever a player is
 * released, errors included; a video that ends gets onPlayComplete and no stop until its player is
 * released.
 */
package com.misarel.video.player;

/**
 * The game's listener of the video player's events; times are in seconds.
 */
public interface VideoPlayerListener {
    void onPlayStart();

    void onPlayProgress(double playTime, double duration);

    void onPlayStop();

    void onUserTogglePauseBtn(boolean isPlaying);

    void onUserToggleRestartBtn();

    void onUserDragTo(double ts);

    void onUserChangeSpeed(double speed);

    void onPlayComplete();
}
