/*
 * Sets a static instance and loads the native library, then builds a FrameLayout around a
 * Cocos2dxGLSurfaceView that renders through a Cocos2dxRenderer. The renderer gets the real screen
 * size at start and the cutout's safe insets whenever window insets arrive. Work for the engine
 * goes through runOnGLThread, which queues it on the GL view's render thread, as
 * adjustHuaweiExpandScreen does with the sizes from calcHuaweiExpandScreenSize. Activity pause and
 * resume are handed on to the GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Hosts the game: loads its native library and shows a Cocos2dxGLSurfaceView driven by a
 * Cocos2dxRenderer inside a FrameLayout.
 */
public abstract class Cocos2dxActivity extends Activity {
    /**
     * Set in onCreate and returned by getInstance, so getInstance gives null before the first
     * activity is created.
     */
    private static Cocos2dxActivity sContext = null;

    /** Set when the device's display refresh drives the frames; otherwise the renderer paces them. */
    public static boolean sRegistered = false;
    /** Set on a foldable's expanded screen, where the engine gets the expand sizes. */
    public static boolean isHuaWeiFolderScreen3 = false;

    protected FrameLayout mFrameLayout = null;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;
    protected Cocos2dxRenderer mRenderer = null;

    /**
     * The first measured width, height and dpi, kept for the life of this activity as the normal
     * size.
     */
    private int[] mNormalSize = null;

    public static Cocos2dxActivity getInstance() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Loaded before init builds the view and renderer, so native code is in place before
        // anything runs on the GL thread.
        System.loadLibrary("cocos2dlua");
        init();
    }

    public void init() {
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        // GLSurfaceView needs the client version before setRenderer, which setCocos2dxRenderer
        // calls below, or it throws IllegalStateException.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mRenderer = new Cocos2dxRenderer();
        DisplayMetrics real = new DisplayMetrics();
        // getRealMetrics gives the whole display, bars included, not just the app's area.
        getWindowManager().getDefaultDisplay().getRealMetrics(real);
        mRenderer.setScreenRealSize(real.widthPixels, real.heightPixels);
        mGLSurfaceView.setCocos2dxRenderer(mRenderer);
        // Returning the insets unchanged keeps them available to the rest of the view hierarchy;
        // with no cutout the renderer's safe insets are left as they were.
        mGLSurfaceView.setOnApplyWindowInsetsListener((view, insets) -> {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                mRenderer.setSafeEdgeInsets(cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
                        cutout.getSafeInsetBottom(), cutout.getSafeInsetLeft());
            }
            return insets;
        });
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public void runOnGLThread(final Runnable runnable) {
        // Runs the runnable on the GL thread, after the events already queued.
        mGLSurfaceView.queueEvent(runnable);
    }

    /**
     * [0] nonzero once the normal screen was measured, [1] and [2] its width and height, [3] and
     * [4] the expanded width and height, [5] and [6] the normal and expanded dpi.
     */
    public int[] calcHuaweiExpandScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The first call fixes the normal size, so later calls on an expanded screen report both.
        // For example, a first call at 1080x2340 and 440 dpi and a later one at 2200x2480 and 480
        // dpi return {1, 1080, 2340, 2200, 2480, 440, 480}.
        if (mNormalSize == null) {
            mNormalSize = new int[] {metrics.widthPixels, metrics.heightPixels, metrics.densityDpi};
        }
        return new int[] {1, mNormalSize[0], mNormalSize[1], metrics.widthPixels,
                metrics.heightPixels, mNormalSize[2], metrics.densityDpi};
    }

    /** Hands the expand sizes to the engine on the GL thread. */
    public void adjustHuaweiExpandScreen() {
        // Measured on the calling thread, and only the resulting array is captured for the GL
        // thread.
        final int[] size = calcHuaweiExpandScreenSize();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The expanded width and height go before the normal ones, unlike their order in
                // the array.
                Cocos2dxRenderer.nativeOnScreenExpand2(size[0] != 0, size[3], size[4], size[1], size[2],
                        size[5], size[6]);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL view resumes after the activity, and in onPause it pauses before the activity, so
        // rendering runs only while the activity is active.
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        mGLSurfaceView.onPause();
        super.onPause();
    }
}
