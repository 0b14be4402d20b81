/*
 * Checks that AnimalCos uploads and RichTapProxy haptics take effect only between their setup and
 * cleanup calls. Uploads answer asynchronously through the engine log, so that log is polled for
 * the expected callback line. Haptics are checked at once against the pattern the shadow vibrator
 * records. Each test starts a fresh activity and resets AnimalCos's "singleton" field, so setup
 * state does not carry over between tests.
 */
package com.misarel.android.cos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.misarel.GameHost;
import com.misarel.android.RichTapProxy;
import com.misarel.hellolua.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadAndHapticsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
        GameHost.reset(AnimalCos.class, "singleton");
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), settling the host each round so queued
     * callbacks can run. If the line never shows up, the final assert prints the whole log as its
     * failure message.
     */
    private void awaitEngine(String line) throws Exception {
        for (int i = 0; i < 300 && !GameHost.engineLog().contains(line); i++) {
            Thread.sleep(10);
            GameHost.settle();
        }
        assertTrue(GameHost.engineLog(), GameHost.engineLog().contains(line));
    }

    @Test
    public void uploadStoresTheBytesOnlyBetweenSetupAndCleanup() throws Exception {
        AnimalCos.tsUpload("early", new byte[] {1});
        awaitEngine("nativeUploadCallback(early, 1, no setup.)");

        // Only the first setup counts: the stored file below sits under the first call's region
        // and bucket, so the second call has no effect.
        AnimalCos.tsSetup("ap-shanghai", "saves", "id", "key");
        AnimalCos.tsSetup("ap-beijing", "other", "id", "key");
        // 200000 bytes with only the last byte marked, so a truncated write fails the array
        // comparison.
        byte[] data = new byte[200000];
        data[199999] = 7;
        AnimalCos.tsUpload("u1/slot", data);
        awaitEngine("nativeUploadCallback(u1/slot, 0, )");
        File stored = new File(activity.getFilesDir(), "cos/ap-shanghai/saves/u1/slot");
        assertArrayEquals(data, Files.readAllBytes(stored.toPath()));

        // "u1/slot" is already a file and cannot also be a directory, so this upload must fail and
        // report an exception message.
        AnimalCos.tsUpload("u1/slot/x", data);
        awaitEngine("nativeUploadCallback(u1/slot/x, 1, exception: ");

        AnimalCos.tsCleanup();
        AnimalCos.tsUpload("late", data);
        awaitEngine("nativeUploadCallback(late, 1, no setup.)");
    }

    @Test
    public void hapticsReachTheVibratorOnlyWhileSetUp() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Vibrator.class));
        String pattern = "{\"Pattern\":[{\"Event\":{\"RelativeTime\":0,\"Duration\":40,\"Parameters\":{\"Intensity\":100}}},"
                + "{\"Event\":{\"RelativeTime\":100,\"Duration\":20,\"Parameters\":{\"Intensity\":50}}}]}";
        RichTapProxy.playEffect(pattern, 1, 0);
        assertFalse(vibrator.isVibrating());
        assertFalse(RichTapProxy.isSupportRichTap());

        vibrator.setHasAmplitudeControl(true);
        RichTapProxy.setup();
        assertTrue(RichTapProxy.isSupportRichTap());
        RichTapProxy.playEffect(pattern, 1, 0);
        // Traced from the JSON: the first event starts at 0 and lasts 40, giving wait 0 and on 40.
        // The second starts at 100, so the gap is 100 - 40 = 60, then on 20.
        assertArrayEquals(new long[] {0, 40, 60, 20}, vibrator.getPattern());
        // After this call the same two-event pattern plays twice, with a 10 ms wait between the
        // copies.
        RichTapProxy.sendLoopParameter(10, 2);
        RichTapProxy.playEffect(pattern, 1, 0);
        assertArrayEquals(new long[] {0, 40, 60, 20, 10, 40, 60, 20}, vibrator.getPattern());
        RichTapProxy.playOneShot(3, 1);
        // A one-shot replaces the looped pattern, and the vibrator stays on until stop is called.
        assertArrayEquals(new long[] {0, 30, 30, 30}, vibrator.getPattern());
        assertTrue(vibrator.isVibrating());
        RichTapProxy.stop();
        assertFalse(vibrator.isVibrating());

        RichTapProxy.cleanup();
        RichTapProxy.playOneShot(3, 0);
        assertFalse(vibrator.isVibrating());
        assertFalse(RichTapProxy.isSupportRichTap());
        assertTrue(RichTapProxy.isSupportHaptic());
        // isSupportHaptic follows only whether the device has a vibrator, not setup or cleanup.
        vibrator.setHasVibrator(false);
        assertFalse(RichTapProxy.isSupportHaptic());
    }
}
