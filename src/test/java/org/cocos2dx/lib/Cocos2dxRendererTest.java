/*
 * Exercises Cocos2dxRenderer with a GL10 built as a dynamic proxy, so frames can be drawn without
 * a GL context. It covers frame pacing with and without high fps, the high-frame-rate check, the
 * safe-area rect handed to the engine and PNG snapshots. Each test instance gets a new renderer,
 * but the pacing and high-fps settings are static and outlast a test, so the pacing test puts them
 * back. Effects on the engine side are read from GameHost.engineLog.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;

import com.misarel.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxRendererTest {
    private final Cocos2dxRenderer renderer = new Cocos2dxRenderer();
    private final List<Integer> results = new ArrayList<>();

    /** Plays the GL host: glReadPixels fills every pixel with opaque red, as the bytes R, G, B, A. */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glReadPixels")) {
                    // glReadPixels(x, y, width, height, format, type, pixels) takes the buffer as
                    // its seventh argument. putInt writes big-endian by default, so 0xFF0000FF
                    // lands as the bytes FF, 00, 00, FF, and the loop takes the capacity to be a
                    // multiple of four.
                    ByteBuffer pixels = (ByteBuffer) args[6];
                    for (int i = 0; i < pixels.capacity(); i += 4) pixels.putInt(i, 0xFF0000FF);
                }
                // Every other GL call does nothing. A method with a primitive return type would
                // fail when this null is unboxed, so only calls that return void or an object work
                // through the proxy.
                return null;
            });

    @Before
    public void start() {
        GameHost.start();
    }

    private long millisForFrames(int frames) {
        // One frame is drawn before timing starts, so the measured span covers only the given
        // number of further frames.
        renderer.onDrawFrame(gl);
        long start = System.nanoTime();
        for (int i = 0; i < frames; i++) renderer.onDrawFrame(gl);
        return (System.nanoTime() - start) / 1000000;
    }

    @Test
    public void framesArePacedToTheIntervalAndClampedTo60WithoutHighFps() {
        // With high fps off, the test expects 0.1 s to be clamped to a 60 fps interval. Six frames
        // then take about 6 × 16.7 = 100 ms, checked as 80 to 400 ms.
        Cocos2dxRenderer.setFpsHighOpen(false);
        Cocos2dxRenderer.setAnimationInterval(0.1);
        long clamped = millisForFrames(6);
        // With high fps on, the 0.1 s interval holds. Six frames need about 600 ms, checked as at
        // least 550 ms to allow for timer slack.
        Cocos2dxRenderer.setFpsHighOpen(true);
        Cocos2dxRenderer.setAnimationInterval(0.1);
        long slow = millisForFrames(6);
        // The settings go back to their defaults before the asserts, so a failing assert does not
        // leave 10 fps pacing for later tests.
        Cocos2dxRenderer.setFpsHighOpen(false);
        Cocos2dxRenderer.setAnimationInterval(1.0 / 60);
        assertTrue("clamped " + clamped, clamped >= 80 && clamped < 400);
        assertTrue("slow " + slow, slow >= 550);
    }

    @Test
    public void highFrameRateCheckAnswersTwoWithoutAFastModeAndOneWhenFramesKeepUp() throws Exception {
        Cocos2dxRenderer.checkHighFrameRate(results::add);
        GameHost.settle();
        assertEquals(List.of(2), results);

        // Adds a 120 Hz mode with id 2 next to a 60 Hz one. The check is expected to set that id
        // as the window's preferred mode.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                new Display.Mode(1, 1080, 1920, 60f), new Display.Mode(2, 1080, 1920, 120f));
        Cocos2dxRenderer.checkHighFrameRate(results::add);
        GameHost.settle();
        assertEquals(2, Cocos2dxActivity.getInstance().getWindow().getAttributes().preferredDisplayModeId);
        // Draws as fast as the loop allows for 2.3 s (2,300,000,000 ns), so the renderer sees
        // frames keeping up before the second answer is expected.
        long end = System.nanoTime() + 2300000000L;
        while (System.nanoTime() < end) renderer.onDrawFrame(gl);
        GameHost.settle();
        assertEquals(List.of(2, 1), results);
    }

    @Test
    public void safeAreaIsScaledFromRealPixelsToTheSurfaceAndHandedToTheEngine() throws Exception {
        // A 1200 by 600 surface against a 2400 by 1200 screen gives a scale of 0.5. Read as top,
        // right, bottom, left, the insets become 40, 20, 0, 50. The rect is then x 50, y 40, width
        // 1200 − 50 − 20 = 1130 and height 600 − 40 − 0 = 560.
        renderer.setScreenWidthAndHeight(1200, 600);
        renderer.setScreenRealSize(2400, 1200);
        renderer.setSafeEdgeInsets(80, 40, 0, 100);
        renderer.onSurfaceCreated(gl, null);
        String log = GameHost.engineLog();
        assertTrue(log, log.contains("setSafeAreaRect(50, 40, 1130, 560)\nnativeInit(1200, 600)"));
    }

    @Test
    public void snapshotWritesTheNextFrameAndItsThumbnailOrAnswersZero() throws Exception {
        File dir = Files.createTempDirectory("snap").toFile();
        renderer.setScreenWidthAndHeight(40, 20);
        // Nothing is answered yet, because the snapshot is taken on the next drawn frame.
        renderer.snapshot(new File(dir, "snap.png").getPath(), new File(dir, "thumb.png").getPath(), results::add);
        assertEquals(List.of(), results);
        renderer.onDrawFrame(gl);
        Bitmap snap = BitmapFactory.decodeFile(new File(dir, "snap.png").getPath());
        Bitmap thumb = BitmapFactory.decodeFile(new File(dir, "thumb.png").getPath());
        assertEquals(Color.RED, snap.getPixel(3, 3));
        // A 40 by 20 frame gives a 300 by 150 thumbnail, keeping its 2:1 ratio.
        assertEquals(300, thumb.getWidth());
        assertEquals(150, thumb.getHeight());

        // The folder "missing" does not exist, so this snapshot is expected to fail. The answers
        // are 1 for the first snapshot's success and 0 for this one.
        renderer.snapshot(new File(dir, "missing/snap.png").getPath(), null, results::add);
        renderer.onDrawFrame(gl);
        renderer.onDrawFrame(gl);
        assertEquals(List.of(1, 0), results);
    }
}
