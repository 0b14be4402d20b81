/*
 * Runs the engine's frame loop on the GL thread as a GLSurfaceView.Renderer and passes surface
 * setup, rendering, touch, key, text and pause/resume events to native methods.
 * setAnimationInterval stores a frame interval in nanoseconds, which onDrawFrame either honours by
 * sleeping or skips by rendering at once; setMatchRefreshRate and checkHighFrameRate pick a
 * display mode on the UI thread. checkHighFrameRate starts a two-second frame count that
 * onDrawFrame advances and that ends with a 1 or 2 result posted to the GL thread. Screen size and
 * safe-area insets must be set before onSurfaceCreated, which scales the insets and initialises
 * native code; a snapshot request is taken by the next drawn frame.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Pacing, rate-check and deferred folder-screen fields are static, so every instance shares them,
 * and they are written from UI-thread runnables as well as the GL thread; screen sizes, insets and
 * snapshot requests belong to each instance.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {
    // ===========================================================
    // Constants
    // ===========================================================
    private static final long NANOSECONDSPERSECOND = 1000000000L;
    /**
     * Divisor that turns a nanosecond remainder into the milliseconds Thread.sleep takes.
     */
    private static final long NANOSECONDSPERMILLISECOND = 1000000;

    /**
     * 检测最大时间
     */
    private static final long MAX_TIME = 2 * NANOSECONDSPERSECOND;

    // ===========================================================
    // Fields
    // ===========================================================

    private static long sAnimationInterval = (long) (1.0 / 60 * Cocos2dxRenderer.NANOSECONDSPERSECOND);

    /**
     * Display rate last requested, starting at 60; setAnimationInterval changes the display mode
     * only when a new rate is at least 5 away from it.
     */
    private  static float curFrameRate = 60;

    /**
     * When false, setAnimationInterval ignores the requested interval and pins pacing to 1/60 s.
     */
    private static boolean isFpsHighOpen;
    /**
     * True while a high-frame-rate measurement runs; setAnimationInterval and setMatchRefreshRate
     * return early so they cannot change the rate being measured.
     */
    private static boolean isCheckFps;

    private static int checkFrameCounter;
    private static long checkStartTime;

    /**
     * Held only until one result is delivered, then cleared by onCheckResult.
     */
    private static CheckHighFpsCallback mCheckHighFpsCallback;

    /**
     * Set at the end of onSurfaceCreated; pause and resume reach native code only after native
     * init has run.
     */
    private boolean isStart = false;

    /**
     * Example: 1/30 s gives frameRate 30; with high fps closed the rate becomes 60 and the
     * interval 16,666,666 ns, otherwise the interval is 33,333,333 ns and |30-60| = 30 triggers a
     * display-mode change to 30.
     */
    public static void setAnimationInterval(final double animationInterval) {
        if (isCheckFps) {
            return;
        }
        // The cast truncates, so 1/0.0166 = 60.24 becomes 60.
        int frameRate = (int) (1.0/animationInterval);

        if (!isFpsHighOpen) {
            frameRate = 60;
            sAnimationInterval = (long) (1.0 / frameRate * Cocos2dxRenderer.NANOSECONDSPERSECOND);
        } else {
            sAnimationInterval = (long) (animationInterval * NANOSECONDSPERSECOND);
        }

        // Changes under 5 fps keep the current display mode, so small interval jitter does not
        // switch modes each call.
        boolean isNeedChangeRate = (Math.abs(frameRate - curFrameRate) >= 5);
        if (isNeedChangeRate) {
            curFrameRate = frameRate;
            setMatchRefreshRate(frameRate);
        }
    }

    /**
     * 是否直接使用显示器刷新率，默认 false
     * 当此标志为 false 时，
     * 仅在动画间隔小于等于 1/60 秒且设备注册过时直接渲染，否则按动画间隔休眠限帧
     */
    private static boolean sUseDisplayFreshRate = false;

    public void setHuaWeiFolderScreenFlag(boolean flag){
    }

    public static void setUseDisplayFreshRate(boolean flag) {
        sUseDisplayFreshRate = flag;
    }

    /**
     * Render size used for native init, as the base for safe-area scaling and as the snapshot
     * size.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Must be called before onSurfaceCreated, which reads these values.
     */
    public void setScreenWidthAndHeight(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    public int getScreenWidth(){
        return mScreenWidth;
    }
    public int getScreenHeight(){
        return mScreenHeight;
    }

    /**
     * Start time of the previous render; reset in onSurfaceCreated so the first frame is not
     * measured from zero.
     */
    private long mLastTickInNanoSeconds;

    /**
     * Scene and panel names appear only in the FPS debug log line.
     */
    private static String sceneName;
    private static String panelName;
    
    /**
     * Recorded in onSurfaceCreated; stays 0 until the surface exists.
     */
    private static long glThreadId;
    private static boolean fpsDebug;

    public static void setSceneName(String sceneName) {
        Cocos2dxRenderer.sceneName = sceneName;
    }

    public static void setPanelName(String panelName) {
        Cocos2dxRenderer.panelName = panelName;
    }

    public static long getGLThreadId() {
        return glThreadId;
    }

    public static void setFpsDebug(boolean fpsDebug) {
        Cocos2dxRenderer.fpsDebug = fpsDebug;
    }

    /**
     * Insets measured on the real screen; updateSafeAreaRect rescales them to the render size.
     */
    private int edgeInsetTop = 0;
    private int edgeInsetRight = 0;
    private int edgeInsetBottom = 0;
    private int edgeInsetLeft = 0;

    /**
     * Zero means unknown, in which case the insets are used unscaled.
     */
    private int screenRealWidth = 0;
    private int screenRealHeight = 0;

    public void setSafeEdgeInsets(int top, int right, int bottom, int left) {
        edgeInsetTop = top;
        edgeInsetRight = right;
        edgeInsetBottom = bottom;
        edgeInsetLeft = left;
    }

    public void setScreenRealSize(int width, int height) {
        screenRealWidth = width;
        screenRealHeight = height;
    }

    /**
     * Example: real height 2160, render height 1080 and top inset 80 give top 80 * 0.5 = 40; with
     * 0 bottom inset the safe rect is (left, 40, width - left - right, 1040). Casts truncate each
     * inset.
     */
    private void updateSafeAreaRect(){
        int top = edgeInsetTop;
        int bottom = edgeInsetBottom;
        int left = edgeInsetLeft;
        int right = edgeInsetRight;

        // The guards keep a missing real size from dividing by zero.
        if (screenRealHeight > 0) {
            top = (int) (edgeInsetTop * ((mScreenHeight * 1.0) / screenRealHeight));
        }
        if (screenRealHeight > 0) {
            bottom = (int) (edgeInsetBottom * ((mScreenHeight * 1.0) / screenRealHeight));
        }
        if (screenRealWidth > 0) {
            left = (int) (edgeInsetLeft * ((mScreenWidth * 1.0) / screenRealWidth));
        }
        if (screenRealWidth > 0) {
            right = (int) (edgeInsetRight * ((mScreenWidth * 1.0) / screenRealWidth));
        }

        // Origin sits at the left and top insets, so the rect is measured from the top-left
        // corner.
        int safeX = left;
        int safeY = top;
        int safeWidth = mScreenWidth - left - right;
        int safeHeight = mScreenHeight - top - bottom;

        // With the folder-screen flag set, height comes from element 2 of the activity's
        // expand-screen size array, the same value passed as normal height in onSurfaceCreated.
        if(Cocos2dxActivity.isHuaWeiFolderScreen3){

            safeHeight = Cocos2dxActivity.getInstance().calcHuaweiExpandScreenSize()[2] - top  - bottom;

        }


        Log.d("matex","updateSafeAreaRect1:"+safeX+","+safeY+","+safeWidth+","+safeHeight+","+safeHeight+","+safeWidth);
        Log.d("matex","updateSafeAreaRect2:"+mScreenHeight+","+mScreenWidth+","+top+","+bottom);

        setSafeAreaRect(safeX,safeY,safeWidth,safeHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Order matters: the safe area and display mode are sent before nativeInit, and isStart,
        // the thread id and the tick are set only after it.
        System.out.println("onSurfaceCreated");

        updateSafeAreaRect();

        setMatchRefreshRate(curFrameRate);

        if (Cocos2dxActivity.isHuaWeiFolderScreen3) {
            Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
            int []expandSize = activity.calcHuaweiExpandScreenSize();

            // Array layout as used here: [0] nonzero marks normal size as initialised, [1]/[2]
            // normal width and height, [3]/[4] expanded width and height, [5]/[6] normal and
            // expanded dpi.
            boolean isNormalInited = expandSize[0] != 0;
            int expandWidth = expandSize[3];
            int expandHeight = expandSize[4];
            int normalWidth = expandSize[1];
            int normalHeight = expandSize[2];
            int normalDpi = expandSize[5];
            int expandDpi = expandSize[6];

            nativeOnScreenExpandPreset2(isNormalInited,expandWidth,expandHeight,normalWidth,normalHeight,normalDpi,expandDpi);
            Log.d("matex","onSurfaceCreated:"+expandSize[0]+","+expandSize[1]+","+expandSize[2]+","+expandSize[3]+","+expandSize[4]);
            // Native code is initialised with the expanded size, not mScreenWidth/mScreenHeight.
            nativeInit(expandSize[3], expandSize[4]);

            activity.adjustHuaweiExpandScreen();
        } else {

            nativeInit(mScreenWidth, mScreenHeight);
        }

        isStart = true;
        // onSurfaceCreated runs on the GL thread, so this id identifies that thread.
        glThreadId=Thread.currentThread().getId();
        mLastTickInNanoSeconds = System.nanoTime();
    }

    /**
     * In folder-screen mode the given width and height are ignored: click offsets use expanded
     * width with normal height, and display-mode and layout updates are deferred to onDrawFrame.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (Cocos2dxActivity.isHuaWeiFolderScreen3) {
            Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
            int []expandSize = activity.calcHuaweiExpandScreenSize();
            Log.d("matex","onSurfaceChanged2:"+expandSize[0]+","+expandSize[1]+","+expandSize[2]+","+expandSize[3]+","+expandSize[4]);

            setClickOffSets(expandSize[3], expandSize[2]);
            surfaceChangedPost  = true;
            surfaceChangedPostDelay = 0;
        }else {
            setClickOffSets(width, height);
        }
    }

    /**
     * Below API 23 Display.Mode is unavailable, so result 2 is reported at once. Otherwise, on the
     * UI thread, the fastest supported mode above 60 Hz is requested and pacing is set to it, e.g.
     * 120 Hz gives 8,333,333 ns, before counting starts.
     */
    public static void checkHighFrameRate(CheckHighFpsCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mCheckHighFpsCallback = callback;
            final Activity activity = Cocos2dxActivity.getInstance();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Display.Mode mode = null;
                    float modeRate = 60;
                    for (Display.Mode acceptMode : activity.getWindow().getWindowManager().
                            getDefaultDisplay().getSupportedModes()) {
                        // Strict comparison against a 60 baseline means modes at or below 60 Hz
                        // are never selected, and of equal rates the first listed wins.
                        if (acceptMode.getRefreshRate() > modeRate) {
                            modeRate =  acceptMode.getRefreshRate();
                            mode = acceptMode;
                        }
                    }

                    boolean isSupportHighFps = (modeRate > 60);
                    if (isSupportHighFps && mode != null) {
                        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                        params.preferredDisplayModeId = mode.getModeId();
                        activity.getWindow().setAttributes(params);


                        curFrameRate = modeRate;
                        sAnimationInterval = (long) ((1/curFrameRate)*NANOSECONDSPERSECOND);
                        checkFrameCounter = 0;
                        checkStartTime = System.nanoTime();
                        isCheckFps = true;
                    } else {
                        Cocos2dxRenderer.onCheckResult(2);
                    }
                }
            });
        } else {
            onCheckResult(2);
        }
        
    }

    /**
     * Delivered on the GL thread; a second result with no new callback registered is dropped.
     */
    private static void onCheckResult(final int result) {
        Cocos2dxActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCheckHighFpsCallback != null) {
                    mCheckHighFpsCallback.onCheckComplete(result);
                    mCheckHighFpsCallback = null;
                }
            }
        });

    }

    /**
     * Called every frame from onDrawFrame. After MAX_TIME, frames divided by 2 give frames per
     * second: 170 frames give 85, result 1; 130 give 65, result 2.
     */
    private static void onCheckHighFrameRate() {
        if (!isCheckFps) {
            return;
        }

        ++checkFrameCounter;

        if (System.nanoTime() - checkStartTime >= MAX_TIME) {
           checkStartTime = System.nanoTime();
           isCheckFps = false;
           // The count is always halved even if slightly more than two seconds passed.
           int checkResult = (int)Math.floor( (float)checkFrameCounter / 2 ) >= 75 ? 1 : 2;
           onCheckResult(checkResult);

            //设置虚拟帧率
            setAnimationInterval(1/(double)(curFrameRate));
        }
    }

    /**
     * Takes effect on the next setAnimationInterval call.
     */
    public static void setFpsHighOpen(boolean isOpen) {
        isFpsHighOpen = isOpen;
    }

    /**
     * Only for API 23 and up. Rates more than 5 above 60 pick the supported mode with the smallest
     * whole-hertz distance below 100; otherwise the target stays 60. The second loop requests the
     * first mode within 2 Hz of that target, and changes nothing if none matches. Example: 90 with
     * modes 60, 90 and 120 gives offsets 30, 0 and 30, so 90 is chosen.
     */
    private static void setMatchRefreshRate(final float frameRate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (isCheckFps) {
                return;
            }
            final Activity activity = Cocos2dxActivity.getInstance();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Display.Mode bestMode = null;
                    int bestModeRate = 60;

                   boolean isNeedChange = (frameRate - 60) > 5;
                    if (isNeedChange) {
                        int max =100;
                        for (Display.Mode acceptMode : activity.getWindow().getWindowManager().
                                getDefaultDisplay().getSupportedModes()) {
                            // The cast truncates the distance, so 0.4 Hz and 0 Hz both count as 0
                            // and the earlier mode stays.
                            int offset = (int) Math.abs(acceptMode.getRefreshRate() - frameRate);

                            if (offset < max) {
                                max = offset;
                                bestMode = acceptMode;
                                bestModeRate = (int) bestMode.getRefreshRate();
                            }
                        }
                    }

                    for (Display.Mode acceptMode : activity.getWindow().getWindowManager().
                            getDefaultDisplay().getSupportedModes()) {
                        boolean isMatch = (Math.abs(acceptMode.getRefreshRate() - bestModeRate) < 2);

                        if (isMatch) {
                            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                            params.preferredDisplayModeId = acceptMode.getModeId();
                            activity.getWindow().setAttributes(params);
                            break;
                        }
                    }
                }
            });
        }
    }


    /**
     * Set by onSurfaceChanged in folder-screen mode so display-mode and layout work runs a few
     * frames later on the GL thread.
     */
    private static boolean surfaceChangedPost = false;
    private static int surfaceChangedPostDelay = 0;
    @Override
    public void onDrawFrame(GL10 gl) {


        if(surfaceChangedPost && Cocos2dxActivity.isHuaWeiFolderScreen3){

            Log.d("matex","onDrawFrame  Cocos2dxRenderer.surfaceChangedPost");

            // Delay starts at 0 and counts 1, 2, 3 over three frames; the fourth frame sees 3 > 2
            // and runs the deferred work.
            if(surfaceChangedPostDelay>2)
            {
                surfaceChangedPost =false;
                setMatchRefreshRate(curFrameRate);

                Cocos2dxActivity activity = Cocos2dxActivity.getInstance();
                activity.adjustHuaweiExpandScreen();
            }
            else{
                ++surfaceChangedPostDelay;
            }
        }


        // 自行限帧分支：
        // 1. 未启用直接使用显示器刷新率
        // 2. 动画间隔大于 1/60 秒或设备未注册
        if (!sUseDisplayFreshRate && (!(sAnimationInterval <= 1.0 / 60 * NANOSECONDSPERSECOND) || !Cocos2dxActivity.sRegistered)) {

            // calculate the elapsed time
            long elapsedTime = System.nanoTime() - mLastTickInNanoSeconds;

            // if need to rest, then rest a while
            if (elapsedTime < sAnimationInterval) {
                try {
                    // The remainder is truncated to milliseconds: interval 33,333,333 ns with
                    // 10,000,000 elapsed sleeps 23 ms. Any exception, including interruption, is
                    // swallowed and the frame still renders.
                    Thread.sleep((sAnimationInterval - elapsedTime) / NANOSECONDSPERMILLISECOND);
                } catch (Exception e) {
                }
            }

            // update the last tick before we render current frame
            mLastTickInNanoSeconds = System.nanoTime();
            // The tick is stamped after sleeping, so the next frame's elapsed time covers this
            // render plus any work after it.
            nativeRender();
        } else {

            // push the time when current frame started to render
            mLastTickInNanoSeconds = System.nanoTime();
            // No sleep here; frames render back to back.
            nativeRender();
        }

        // Runs after nativeRender so glReadPixels reads the frame just drawn; clearing the fields
        // makes each request produce one capture. A request with a null file path is never taken.
        if (snapCallback != null && snapFilePath != null) {
            capture(gl);
            snapCallback = null;
            snapFilePath = null;
            snapThumbPath = null;
        }

        //总帧数统计
        if (Cocos2dxRenderer.fpsDebug) {

            // Time between consecutive frames is summed; preDrawTime of 0 skips the first frame
            // after start or pause.
            long current = System.nanoTime();
            if (preDrawTime > 0){
                drawTime += current - preDrawTime;
            }

            ++frameCounter;

            if (drawTime >= NANOSECONDSPERSECOND){
                // Example: 58 frames over 1.02 s logs 56.9.
                Log.i("[ANIMAL_PERF_LOG_FPS_V01]",String.format("%.1f\t%s\t%s",(frameCounter * NANOSECONDSPERSECOND) * 1.0/drawTime , sceneName, panelName));
                drawTime = 0;
                frameCounter = 0;
            }

            preDrawTime = current;
        }

        // Counts this frame toward any running high-frame-rate check.
        onCheckHighFrameRate();
    }

    /**
     * Debug FPS counters, reset in handleOnPause so paused time is not averaged in.
     */
    private int frameCounter = 0;
    private long drawTime = 0;
    private long preDrawTime = 0;

    /**
     * Reads mScreenWidth x mScreenHeight RGBA bytes. On a little-endian device, reading those
     * bytes as native-order ints gives red and blue in swapped places compared with Android colour
     * ints, and the RGB_565 channel swap below undoes that.
     */
    private void capture(GL10 gl) {

        int screenShotWidth = mScreenWidth;
        int screenShotHeight = mScreenHeight;
        int size = screenShotHeight * screenShotWidth;
        // Four bytes per pixel for RGBA.
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(size * 4);
        pixelBuffer.order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, screenShotWidth, screenShotHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
        int bitmapSource[] = new int[size];
        pixelBuffer.asIntBuffer().get(bitmapSource);

        Bitmap inBitmap = Bitmap.createBitmap(screenShotWidth, screenShotHeight, Bitmap.Config.RGB_565);
        // GL 读出的图像上下颠倒，从最后一行起以负步长写入以翻转
        inBitmap.setPixels(bitmapSource, size - screenShotWidth, -screenShotWidth, 0, 0, screenShotWidth, screenShotHeight);

        short sourceBuffer[] = new short[size];
        ShortBuffer buffer = ShortBuffer.wrap(sourceBuffer);
        inBitmap.copyPixelsToBuffer(buffer);
        // 交换 RGB565 中的红蓝通道
        for (int i = 0; i < size; i++) {
            short v = sourceBuffer[i];
            // Bits 0-4 move to 11-15, green bits 5-10 stay, and bits 11-15 move to 0-4: 0xF800
            // becomes 0x001F.
            sourceBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
        }
        ((Buffer) buffer).rewind();
        // Writes the swapped pixels back after the buffer is rewound to the start.
        inBitmap.copyPixelsFromBuffer(buffer);


        // Starts true so that, with no thumbnail requested, success depends only on the main file.
        boolean result1 = true;
        if (snapThumbPath != null) {
            Bitmap bmpThumb = createThumbSnap(inBitmap);
            result1 = savePng(bmpThumb, snapThumbPath);

        }
        boolean result2 = savePng(inBitmap, snapFilePath);
        if (result1 && result2) {
            // The callback gets 1 when every requested file was written, otherwise 0.
            if (snapCallback != null) snapCallback.onSnapshot(1);
        } else {
            if (snapCallback != null) snapCallback.onSnapshot(0);
        }
    }

    /**
     * Landscape images are scaled to height 150, portrait and square ones to width 100, with
     * integer division: 1920x1080 gives 266x150 and 1080x1920 gives 100x177. Scaling is
     * unfiltered.
     */
    private Bitmap createThumbSnap(Bitmap bmp) {
        final int limitwidth = 100;
        final int limitheight = 150;

        int H = bmp.getHeight();
        int W = bmp.getWidth();

        int outW = 0;
        int outH = 0;

        if (W > H) {
            outW = limitheight * bmp.getWidth() / bmp.getHeight();
            outH = limitheight;
        } else {
            outW = limitwidth;
            outH = limitwidth * bmp.getHeight() / bmp.getWidth();
        }

        return Bitmap.createScaledBitmap(bmp, outW, outH, false);

    }

    /**
     * The stream closes automatically; any exception is printed and turns into false. PNG is
     * lossless, so the quality value has no effect.
     */
    private boolean savePng(Bitmap outBitmap, String filepath) {
        try (FileOutputStream out = new FileOutputStream(filepath)) {
            outBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Pending snapshot request, written by snapshot and consumed by the next onDrawFrame on the GL
     * thread.
     */
    private String snapFilePath;
    private String snapThumbPath;
    private Cocos2dxSnapCallback snapCallback;

    /**
     * Only records the request; a second call before the next frame replaces the first, and a null
     * thumbnail path skips the thumbnail.
     */
    public void snapshot(String filepath, String thumbnailPath, Cocos2dxSnapCallback callback) {
        this.snapCallback = callback;
        this.snapFilePath = filepath;
        this.snapThumbPath = thumbnailPath;
    }

    /**
     * Single-pointer events pass one id and position; move and cancel pass arrays read by the same
     * index.
     */
    public void handleActionDown(final int id, final float x, final float y) {
        Cocos2dxRenderer.nativeTouchesBegin(id, x, y);
    }

    public void handleActionUp(final int id, final float x, final float y) {
        Cocos2dxRenderer.nativeTouchesEnd(id, x, y);
    }

    public void handleActionCancel(final int[] ids, final float[] xs, final float[] ys) {
        Cocos2dxRenderer.nativeTouchesCancel(ids, xs, ys);
    }

    public void handleActionMove(final int[] ids, final float[] xs, final float[] ys) {
        Cocos2dxRenderer.nativeTouchesMove(ids, xs, ys);
    }

    /**
     * The boolean returned by nativeKeyDown is discarded.
     */
    public void handleKeyDown(final int keyCode) {
        Cocos2dxRenderer.nativeKeyDown(keyCode);
    }

    /**
     * Native pause is skipped until the surface has been created.
     */
    public void handleOnPause() {
        if (isStart) {
            Cocos2dxRenderer.nativeOnPause();
        }
        
        if (fpsDebug){
            drawTime = 0;
            preDrawTime = 0;
            frameCounter = 0;
        }
    }

    /**
     * Mirrors handleOnPause: native code is resumed only after native init.
     */
    public void handleOnResume() {
        if (isStart) {
            Cocos2dxRenderer.nativeOnResume();
        }
    }

    /**
     * Text input calls go straight to native code; getContentText returns the native text.
     */
    public void handleInsertText(final String text) {
        Cocos2dxRenderer.nativeInsertText(text);
    }

    public void handleDeleteBackward() {
        Cocos2dxRenderer.nativeDeleteBackward();
    }

    public String getContentText() {
        return Cocos2dxRenderer.nativeGetContentText();
    }

    /**
     * Static, so notifications can be posted without a renderer instance.
     */
    public static void postNotification(String msg) {
        Cocos2dxRenderer.nativePostNotification(msg);
    }

    public static void postNotificationEx(String msg, String ext) {
        Cocos2dxRenderer.nativePostNotificationEx(msg, ext);
    }

    /**
     * Native entry points bound by JNI to static methods of org.cocos2dx.lib.Cocos2dxRenderer; the
     * engine's native library must be loaded before any of them is called.
     */
    private static native void nativeTouchesBegin(final int id, final float x, final float y);
    private static native void nativeTouchesEnd(final int id, final float x, final float y);
    private static native void nativeTouchesMove(final int[] ids, final float[] xs, final float[] ys);
    private static native void nativeTouchesCancel(final int[] ids, final float[] xs, final float[] ys);
    private static native boolean nativeKeyDown(final int keyCode);
    private static native void nativeRender();
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeFrameSize(final int w, final int h);
    private static native void nativeInit(final int w, final int h);
    /**
     * Given the surface size, or in folder-screen mode the expanded width with normal height.
     */
    private static native void setClickOffSets(final int w, final int h);
    /**
     * Receives the rect computed by updateSafeAreaRect in render-size pixels.
     */
    private static native void setSafeAreaRect(final int x, final int y, final int width, final int height);
    private static native void nativeInsertText(final String text);
    private static native void nativeDeleteBackward();
    private static native String nativeGetContentText();
    private static native void nativePostNotification(final String msg);
    private static native void nativePostNotificationEx(final String msg,String ext);


    public static native void nativeOnScreenExpand(final boolean isNormalInited,final int expd,final int height, final int dpi);

    public static native void nativeOnScreenExpand2(final boolean isNormalInited,final int expdw,final int height, final int standardw,final int standardHeight, final int dpi,final int dpi2);


    public static native void nativeOnScreenExpandPreset(final boolean isNormalInited,final int expd,final int height, final int dpi);

    /**
     * onSurfaceCreated passes the initialised flag, expanded width and height, normal width and
     * height, then normal and expanded dpi, in that order.
     */
    public static native void nativeOnScreenExpandPreset2(final boolean isNormalInited,final int expdw,final int height, final int standardw,final int standardHeight, final int dpi,final int dpi2);


    /**
     * Public static, so other classes can pass gestures to native code directly.
     */
    public static native void nativeGestureScale(final float scale);
    public static native void nativeGestureMove(final float moveX, final float moveY);

    /**
     * Returns a value computed in native code.
     */
    public static native float nativeGetExpandOffsetX();


}
