/*
 * Drives ScreenRecorder through Robolectric's shadow media codecs and a fake MediaProjection. It
 * covers encoder queries, starting once consent is given, stopping and publishing the file, and
 * recording through a foreground service. startRecord opens the system consent screen for a
 * result; answerConsent plays the user's answer. Results come back through an InvokeCallback whose
 * calls are logged as strings such as "onError 3 recording". Because that logging happens outside
 * the test thread, awaitCalls polls the list.
 */
package com.misarel.android.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.misarel.GameHost;
import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformType;
import com.misarel.hellolua.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {
    /**
     * Synchronized because the recorder fills these lists from other threads while the test thread
     * polls and reads them.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final List<String> projectionCalls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every callback on game is added to calls as its method name followed by its arguments.
     */
    private final InvokeCallback game = GameHost.recorder(InvokeCallback.class, calls);
    private MainActivity activity;

    /**
     * Builds an encoder entry for the shadow codec list with no profile levels. colorFormats may
     * be null, as the audio encoder passes.
     */
    private static MediaCodecInfo encoder(String name, MediaFormat format, int[] colorFormats) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(colorFormats).build()).build();
    }

    @Before
    public void start() {
        activity = GameHost.start();
        GameHost.reset(ScreenRecorder.class, "_instance");
        // The codec list is cleared so that exactly one video and one audio encoder are visible,
        // which the name queries assert.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(encoder("test.avc.encoder", MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080),
                new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}));
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        aac.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        ShadowMediaCodecList.addCodec(encoder("test.aac.encoder", aac, null));
        // Both shadow encoders copy input straight to output, so encoding finishes quickly with
        // plain buffer copies; the video codec uses 1024-byte buffers and the audio codec
        // 8192-byte ones.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    /** Plays the system's consent screen: the result carries a projection that records its calls. */
    private Intent consent() {
        // Every call on the fake projection is logged by method name. It answers true for boolean
        // results, 0 for int results and null otherwise, so the recorder can drive it without a
        // system service.
        IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // queryLocalInterface returns the proxy, so the binder read from the result intent
        // resolves to it in-process.
        Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /** The user answers the consent screen that startRecord opened. */
    private void answerConsent(int resultCode, Intent data) throws Exception {
        GameHost.settle();
        // Takes the consent intent that startRecord opened for a result and delivers the answer to
        // the activity as if the user had responded.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, resultCode, data);
    }

    /**
     * Waits up to about 3 s and returns quietly on timeout; the callers' asserts then report what
     * actually arrived.
     */
    private void awaitCalls(int count) throws Exception {
        for (int i = 0; i < 300 && calls.size() < count; i++) {
            Thread.sleep(10);
            GameHost.settle();
        }
    }

    @Test
    public void encoderQueriesAnswerForANamedEncoderAndZeroForAnUnknownOne() {
        ScreenRecorder recorder = ScreenRecorder.get();
        assertArrayEquals(new String[] {"test.avc.encoder"}, recorder.getSupportVideoEncodeName());
        assertArrayEquals(new String[] {"test.aac.encoder"}, recorder.getSupportAudioEncodeName());
        // Limits are checked as lower bounds taken from the registered format, not as exact
        // values.
        assertTrue(recorder.getVideoMaxWidth("test.avc.encoder") >= 1920);
        assertTrue(recorder.getVideoMaxHeight("test.avc.encoder") >= 1080);
        assertTrue(recorder.getVideoMaxBitrate("test.avc.encoder") > 0);
        assertTrue(recorder.getAudioMaxChannel("test.aac.encoder") >= 2);
        assertTrue(recorder.getAudioMaxBitrate("test.aac.encoder") > 0);
        // Unknown encoder names give 0 for numeric limits and null for the sample-rate list
        // instead of throwing.
        assertEquals(0, recorder.getVideoMaxWidth("unknown"));
        assertEquals(0, recorder.getAudioMaxBitrate("unknown"));
        assertNull(recorder.getAudioSampleRates("unknown"));
    }

    @Test
    public void recordStartsOnConsentAndStopWritesAndPublishesTheFile() throws Exception {
        ScreenRecorder recorder = ScreenRecorder.get();
        recorder.setVideoEncodeConfig(1280, 720, 4000000, 30, 1, "test.avc.encoder");
        recorder.setAudioEncodeConfig("test.aac.encoder", 128000, 44100, 2, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The second call arrives while the first is still waiting for consent, so it fails at
        // once with code 3 and is the only call logged before consent.
        recorder.startRecord(game);
        recorder.startRecord(game);
        assertEquals(List.of("onError 3 recording"), calls);
        answerConsent(Activity.RESULT_OK, consent());
        // Index 1 is the start success, because the early error already sits at index 0.
        awaitCalls(2);
        assertEquals("onSuccess start:", calls.get(1));
        recorder.stopRecord();
        awaitCalls(3);
        // The path follows the stop prefix; the file lies in the "animal_movie" external directory
        // and its name ends with the configured size, 1280x720.
        String path = calls.get(2).substring("onSuccess stop:".length());
        assertTrue(path, path.startsWith(activity.getExternalFilesDir("animal_movie").getPath()) && path.endsWith("-1280x720.mp4"));
        assertTrue(new File(path).exists());
        // The recorder stopped the projection when recording ended.
        assertTrue(projectionCalls.contains("stop"));
        // The finished file is announced to the media scanner by a broadcast.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void withoutAVideoConfigOrConsentTheStartFails() throws Exception {
        ScreenRecorder recorder = ScreenRecorder.get();
        // Consent is granted but no video config was set, so the start fails with code 1 and the
        // granted projection is still stopped.
        recorder.startRecord(game);
        answerConsent(Activity.RESULT_OK, consent());
        awaitCalls(1);
        assertTrue(projectionCalls.contains("stop"));
        recorder.startRecord(game);
        // A cancelled consent carries no projection, which also fails with code 1.
        answerConsent(Activity.RESULT_CANCELED, null);
        awaitCalls(2);
        assertEquals(List.of("onError 1 video config is null", "onError 1 media projection is null"), calls);
    }

    @Test
    public void onCoolpadTheForegroundServiceRecordsAndStopsWithTheProjection() throws Exception {
        // On this platform consent starts ScreenRecorderService, which does the recording, instead
        // of recording directly.
        MainActivityHolder.PLATFORM = PlatformType.COOLPAD_PRE;
        ScreenRecorder recorder = ScreenRecorder.get();
        // A null encoder name is accepted, and with audio off only the video path runs.
        recorder.setVideoEncodeConfig(640, 360, 1000000, 30, 1, null);
        recorder.setRecordAudio(false);
        recorder.startRecord(game);
        answerConsent(Activity.RESULT_OK, consent());
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ScreenRecorderService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records the start request, so the test builds the service from that
        // intent and runs create and onStartCommand itself.
        ServiceController<ScreenRecorderService> service = Robolectric.buildService(ScreenRecorderService.class, start);
        service.create().startCommand(0, 1);
        // While recording, the service runs in the foreground with the recording label as its
        // notification text.
        assertEquals("录屏中", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text"));
        awaitCalls(1);
        recorder.stopRecord();
        awaitCalls(2);
        // No error came first here, so the start success is at index 0 and the stop success
        // follows it.
        assertEquals("onSuccess start:", calls.get(0));
        assertTrue(calls.get(1).startsWith("onSuccess stop:"));
        assertTrue(projectionCalls.contains("stop"));
        assertEquals(ScreenRecorderService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        // With a null intent there is nothing to record: the service returns START_NOT_STICKY and
        // stops itself, so the system does not restart it again.
        ScreenRecorderService restarted = Robolectric.buildService(ScreenRecorderService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 2));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
