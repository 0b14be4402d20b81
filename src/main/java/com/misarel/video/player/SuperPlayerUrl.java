/*
 * A pair of a quality name and a URL; SuperPlayerView plays the url of the list's first entry.
 */
package com.misarel.video.player;

/**
 * One quality of a video: its name and URL.
 */
public class SuperPlayerUrl {
    public String title;
    public String url;

    public SuperPlayerUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
