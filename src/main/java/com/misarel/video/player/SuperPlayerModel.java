/*
 * SuperPlayerView.playWithMode plays the first entry of multiVideoURLs when that list is non-empty
 * and videoURL otherwise, and shows title in its controller.
 */
package com.misarel.video.player;

import java.util.List;

/**
 * What the player plays: the title shown on its back button, the URL (or the URLs of its
 * qualities, best first), the cover image and the player licence's app id.
 */
public class SuperPlayerModel {
    public String title = "";
    public String videoURL;
    public String placeholderImage;
    public int appid;
    public List<SuperPlayerUrl> multiVideoURLs;
}
