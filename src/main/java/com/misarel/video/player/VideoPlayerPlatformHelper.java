/*
 * Forwards the activity's pause, resume, destroy and back-press to VideoPlayerManager's
 * VideoPlayerLogic, and does nothing until the manager has been initialised. The other lifecycle
 * hooks the interface requires are left empty.
 */
package com.misarel.video.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.misarel.android.SocialPlatformHelperEx;

/**
 * Hands the activity's pause, resume, destroy and back to the open player.
 */
public class VideoPlayerPlatformHelper implements SocialPlatformHelperEx {
    /**
     * Returns null while VideoPlayerManager.hasInit() is false; each caller checks for that before
     * forwarding.
     */
    private static VideoPlayerLogic logic() {
        return VideoPlayerManager.hasInit() ? VideoPlayerManager.getInstance().getVideoPlayerLogic() : null;
    }

    @Override
    public void onActivityPause() {
        if (logic() != null) {
            logic().onPlayerPause();
        }
    }

    @Override
    public void onActivityResume() {
        if (logic() != null) {
            logic().onPlayerResume();
        }
    }

    @Override
    public void onActivityDestroy() {
        if (logic() != null) {
            logic().onPlayerDestroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false without a logic object, leaving the back press to the caller; otherwise
        // the logic's answer says whether it took the press.
        return logic() != null && logic().onBackPressed();
    }

    @Override
    public void onAppAttachBaseContext(Application app, Context baseContext) {
    }

    @Override
    public void onApplicationCreate(Application app) {
    }

    @Override
    public void onApplicationTerminate(Application app) {
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityRestart() {
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onApplicationConfigurationChanged(Configuration config) {
    }

    @Override
    public void onActivityConfigurationChanged(Configuration config) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
