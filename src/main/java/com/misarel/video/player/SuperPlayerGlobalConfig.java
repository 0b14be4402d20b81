/*
 * Holds one eagerly created instance of mutable public settings, read at the moment they are used;
 * SuperPlayerView's float mode reads floatViewRect, so a change takes effect at the next mode
 * switch.
 */
package com.misarel.video.player;

/**
 * Settings shared by every player.
 */
public class SuperPlayerGlobalConfig {
    /**
     * A pixel rectangle: x and y become the float view's left and top margins, width and height
     * its size; all start at 0.
     */
    public static class TXRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    private static final SuperPlayerGlobalConfig instance = new SuperPlayerGlobalConfig();

    public boolean enableFloatWindow = true;
    public TXRect floatViewRect = new TXRect();
    public int maxCacheItem;
    public boolean enableHWAcceleration = true;
    public int renderMode;
    public String playShiftDomain;

    public static SuperPlayerGlobalConfig getInstance() {
        return instance;
    }
}
