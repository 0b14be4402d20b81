package com.misarel.android.screen;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the projected screen, and the microphone when audio is on, into an MP4: a virtual display
 * draws onto the video encoder's input surface, the microphone's PCM feeds the audio encoder, and
 * the muxer writes both. All work runs on one worker thread; quit() or any error stops and
 * releases everything, and the callback's onStop reports the error, or null.
 */
public class ScreenRecorderImpl {
    public interface Callback {
        void onStop(Throwable error);

        void onStart();

        void onRecording(long presentationTimeUs);
    }

    private static final long DRAIN_TIMEOUT_US = 10000;
    /** How long quit waits for the encoders to hand back their end of stream. */
    private static final long END_OF_STREAM_WAIT_MS = 1000;

    private final VideoEncodeConfig video;
    private final AudioEncodeConfig audio;
    private final int dpi;
    private final MediaProjection mediaProjection;
    private final String path;
    private ScreenRecorderService.MediaProjectionDelegate delegate;
    private Callback callback;

    private HandlerThread worker;
    private Handler handler;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private Surface surface;
    private VirtualDisplay virtualDisplay;
    private AudioRecord microphone;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private boolean videoEnded;
    private boolean audioEnded;
    private volatile boolean quitting;
    private boolean stopped;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            quit();
        }
    };

    public ScreenRecorderImpl(VideoEncodeConfig video, AudioEncodeConfig audio, int dpi, MediaProjection mediaProjection,
                              String path) {
        this.video = video;
        this.audio = audio;
        this.dpi = dpi;
        this.mediaProjection = mediaProjection;
        this.path = path;
    }

    /** When set, every projection call goes through the delegate. */
    public void setMediaProjectionDelegate(ScreenRecorderService.MediaProjectionDelegate delegate) {
        this.delegate = delegate;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        worker = new HandlerThread("ScreenRecorder");
        worker.start();
        handler = new Handler(worker.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    prepare();
                    if (callback != null) {
                        callback.onStart();
                    }
                    handler.post(recordStep);
                } catch (Exception e) {
                    stop(e);
                }
            }
        });
    }

    /** Ends the recording: the encoders get their end of stream, the file is finished. */
    public void quit() {
        if (quitting || handler == null) {
            return;
        }
        quitting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private static MediaCodec createEncoder(String codecName, String mimeType) throws IOException {
        return codecName != null ? MediaCodec.createByCodecName(codecName) : MediaCodec.createEncoderByType(mimeType);
    }

    private void prepare() throws IOException {
        videoEncoder = createEncoder(video.codecName, video.mimeType);
        videoEncoder.configure(video.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = videoEncoder.createInputSurface();
        videoEncoder.start();
        if (audio != null) {
            audioEncoder = createEncoder(audio.codecName, audio.mimeType);
            audioEncoder.configure(audio.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
            int channels = audio.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            int frameSize = 2 * audio.channelCount;
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(audio.sampleRate, channels,
                    AudioFormat.ENCODING_PCM_16BIT), 8192);
            microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, audio.sampleRate, channels,
                    AudioFormat.ENCODING_PCM_16BIT, (bufferSize + frameSize - 1) / frameSize * frameSize);
            microphone.startRecording();
        }
        audioEnded = audio == null;
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (delegate != null) {
            delegate.registerCallback(projectionCallback, handler);
            virtualDisplay = delegate.createVirtualDisplay("ScreenRecorder-display", video.width, video.height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
        } else {
            mediaProjection.registerCallback(projectionCallback, handler);
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder-display", video.width, video.height,
                    dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
        }
    }

    private final Runnable recordStep = new Runnable() {
        @Override
        public void run() {
            if (quitting || stopped) {
                return;
            }
            try {
                feedMicrophone(false);
                drain();
                handler.post(this);
            } catch (Exception e) {
                stop(e);
            }
        }
    };

    /** Moves one buffer of microphone PCM into the audio encoder, flagged as the end when asked. */
    private void feedMicrophone(boolean end) {
        if (audioEncoder == null) {
            return;
        }
        int index = audioEncoder.dequeueInputBuffer(end ? DRAIN_TIMEOUT_US : 0);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = audioEncoder.getInputBuffer(index);
        int read = end ? 0 : microphone.read(buffer, buffer.remaining());
        audioEncoder.queueInputBuffer(index, 0, Math.max(read, 0), System.nanoTime() / 1000,
                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    private void drain() {
        if (!videoEnded) {
            videoEnded = drain(videoEncoder, true);
        }
        if (!audioEnded) {
            audioEnded = drain(audioEncoder, false);
        }
    }

    /** Writes what the encoder has ready; true once it handed back its end of stream. */
    private boolean drain(MediaCodec encoder, boolean isVideo) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, DRAIN_TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = encoder.getOutputFormat();
                if (isVideo) {
                    videoTrack = muxer.addTrack(format);
                } else {
                    audioTrack = muxer.addTrack(format);
                }
                if (!muxerStarted && videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (muxerStarted && !config && info.size > 0) {
                    ByteBuffer data = encoder.getOutputBuffer(index);
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(isVideo ? videoTrack : audioTrack, data, info);
                    if (callback != null) {
                        callback.onRecording(info.presentationTimeUs);
                    }
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            } else if (index != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                return false;
            }
        }
    }

    private void finish() {
        try {
            videoEncoder.signalEndOfInputStream();
            feedMicrophone(true);
            long deadline = System.nanoTime() + END_OF_STREAM_WAIT_MS * 1000000;
            while (!(videoEnded && audioEnded) && System.nanoTime() < deadline) {
                drain();
            }
            stop(null);
        } catch (Exception e) {
            stop(e);
        }
    }

    /** Releases everything once, stops the projection, and reports. */
    private void stop(Throwable error) {
        if (stopped) {
            return;
        }
        stopped = true;
        quitting = true;
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (microphone != null) {
            microphone.stop();
            microphone.release();
        }
        for (MediaCodec encoder : new MediaCodec[] {videoEncoder, audioEncoder}) {
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (IllegalStateException e) {
                    error = error != null ? error : e;
                }
                encoder.release();
            }
        }
        if (muxer != null) {
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (IllegalStateException e) {
                error = error != null ? error : e;
            }
            muxer.release();
        }
        if (surface != null) {
            surface.release();
        }
        if (delegate != null) {
            delegate.unregisterCallback(projectionCallback);
            delegate.stop();
        } else if (mediaProjection != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
        }
        worker.quitSafely();
        if (callback != null) {
            callback.onStop(error);
        }
    }
}
