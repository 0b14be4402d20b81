/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;

    public ArrayList<String> paths() {
        return mVideoPaths;
    }
}
