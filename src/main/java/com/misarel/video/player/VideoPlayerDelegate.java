/*
 * Unlike VideoPlayerListener, these report the player window's own life, not playback events.
 */
package com.misarel.video.player;

/**
 * The game's delegate of the player window: opened, closed, and back pressed in window mode.
 */
public interface VideoPlayerDelegate {
    void onPopout();

    void onDispose();

    void onWindowBackPress();
}
