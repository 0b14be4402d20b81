/*
 * Records the device screen into an MP4 file through MediaProjection and reports progress to a
 * game-side InvokeCallback. startRecord marks the recorder as running and, on the UI thread,
 * launches the system capture-consent screen. The host activity must pass the result to
 * onActivityResult, which either starts ScreenRecorderService or obtains the projection directly
 * and calls startRecorder. startRecorder needs a video config set beforehand; it creates the
 * output file and builds and starts a ScreenRecorderImpl whose stop callback either deletes the
 * file or registers it with the media store. Status callbacks are posted to the GL thread, and a
 * group of query methods reports the AVC and AAC encoders and their limits.
 */
package com.misarel.android.screen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.misarel.android.BaseActivity;
import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScreenRecorder {
    /**
     * Request code for the capture-consent activity; onActivityResult reacts only to results that
     * carry this same value.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 600002;
    private static final int REQUEST_PERMISSIONS = 2;

    public static final int SCREEN_RECORDER_ERROR_INIT = 1;
    public static final int SCREEN_RECORDER_ERROR_REC = 2;
    public static final int SCREEN_RECORDER_ERROR_RUNNING = 3;
    final static String VIDEO_AVC = MediaFormat.MIMETYPE_VIDEO_AVC; // H.264 Advanced Video
    final static String AUDIO_AAC = MediaFormat.MIMETYPE_AUDIO_AAC; // AAC
    final static String TAG = "ScreenRecorder";
    /**
     * Created lazily by get() and never reset, so the activity captured by the first construction
     * is kept for the life of the process.
     */
    private static ScreenRecorder _instance;

    private BaseActivity _context = null;
    private MediaProjectionManager mMediaProjectionManager;
    private ScreenRecorderImpl mRecorder;
    private VideoEncodeConfig mVideoEncodeConfig;
    private AudioEncodeConfig mAudioEncodeConfig;
    private boolean mRecordAudio = true;
    /**
     * A single slot overwritten by each accepted startRecord, so start, stop and error reports all
     * reach the most recent caller's callback.
     */
    private InvokeCallback mCallback;
    /**
     * Guards startRecord against overlapping sessions; in this class only onFailed and onSuccess
     * clear it.
     */
    private boolean mRunning = false;

    public MediaProjectionManager getMediaProjectionManager() {
        return mMediaProjectionManager;
    }

    public void setAudioEncodeConfig(String encodeCodecName, int bitrate,
                                     int sampleRate, int channelCount, int profile) {
        mAudioEncodeConfig = new AudioEncodeConfig(encodeCodecName, AUDIO_AAC,
                bitrate, sampleRate, channelCount, profile);
    }

    public void setRecordAudio(boolean record) {
        mRecordAudio = record;
    }

    /**
     * Maps each AVC encoder to its name. Guava's transform gives a lazy view, and toArray copies
     * it into an array sized to the encoder count.
     */
    public String[] getSupportVideoEncodeName() {
        MediaCodecInfo[] encoders = Utils.findEncodersByType(VIDEO_AVC);
        List<String> ret = Lists.transform(Lists.newArrayList(encoders),
                new Function<MediaCodecInfo, String>() {
                    @Override
                    public String apply(MediaCodecInfo input) {
                        return input.getName();
                    }
                });
        return ret.toArray(new String[encoders.length]);
    }

    public String[] getSupportAudioEncodeName() {
        MediaCodecInfo[] encoders = Utils.findEncodersByType(AUDIO_AAC);
        List<String> ret = Lists.transform(Lists.newArrayList(encoders),
                new Function<MediaCodecInfo, String>() {
                    @Override
                    public String apply(MediaCodecInfo input) {
                        return input.getName();
                    }
                });
        return ret.toArray(new String[encoders.length]);
    }

    /**
     * Returns 0 when no AVC encoder has exactly this name; the other max-value queries below use
     * the same fallback.
     */
    public int getVideoMaxWidth(String encode) {
        MediaCodecInfo.VideoCapabilities videoCap = getVideoCap(encode);
        if (videoCap != null) {
            return videoCap.getSupportedWidths().getUpper();
        }
        return 0;
    }

    /**
     * Returns null rather than an empty array when the named AAC encoder is not found, so callers
     * must check for null.
     */
    public int[] getAudioSampleRates(String encode) {
        MediaCodecInfo.AudioCapabilities audioCap = getAudioCap(encode);
        if (audioCap != null) {
            return audioCap.getSupportedSampleRates();
        }
        return null;
    }

    public int getAudioMaxBitrate(String encode) {
        MediaCodecInfo.AudioCapabilities audioCap = getAudioCap(encode);
        if (audioCap != null) {
            return audioCap.getBitrateRange().getUpper();
        }
        return 0;
    }

    public int getAudioMaxChannel(String encode) {
        MediaCodecInfo.AudioCapabilities audioCap = getAudioCap(encode);
        if (audioCap != null) {
            return audioCap.getMaxInputChannelCount();
        }
        return 0;
    }

    /**
     * Matches encoder names exactly and returns the capabilities of the first match. Both lookups
     * rescan the encoder list on every call.
     */
    private MediaCodecInfo.AudioCapabilities getAudioCap(String encode) {
        MediaCodecInfo[] encoders = Utils.findEncodersByType(AUDIO_AAC);
        for (MediaCodecInfo info : encoders) {
            if (info.getName().equals(encode)) {
                MediaCodecInfo.CodecCapabilities capabilities = info
                        .getCapabilitiesForType(AUDIO_AAC);
                return capabilities.getAudioCapabilities();
            }
        }
        return null;
    }

    private MediaCodecInfo.VideoCapabilities getVideoCap(String encode) {
        MediaCodecInfo[] encoders = Utils.findEncodersByType(VIDEO_AVC);
        for (MediaCodecInfo info : encoders) {
            if (info.getName().equals(encode)) {
                MediaCodecInfo.CodecCapabilities capabilities = info
                        .getCapabilitiesForType(VIDEO_AVC);
                return capabilities.getVideoCapabilities();
            }
        }
        return null;
    }

    public int getVideoMaxHeight(String encode) {
        MediaCodecInfo.VideoCapabilities videoCap = getVideoCap(encode);
        if (videoCap != null) {
            return videoCap.getSupportedHeights().getUpper();
        }
        return 0;
    }

    public int getVideoMaxBitrate(String encode) {
        MediaCodecInfo.VideoCapabilities videoCap = getVideoCap(encode);
        if (videoCap != null) {
            return videoCap.getBitrateRange().getUpper();
        }
        return 0;
    }

    /**
     * The mime type is fixed to AVC. Until this has been called, startRecorder fails with error 1.
     */
    public void setVideoEncodeConfig(int width, int height, int bitrate,
                                     int framerate, int iframe, String encodeCodecName) {
        mVideoEncodeConfig = new VideoEncodeConfig(width, height, bitrate,
                framerate, iframe, encodeCodecName, VIDEO_AVC, null);
    }

    /**
     * A second call while a session is active reports error 3 to the new callback and keeps the
     * first one. mRunning is set before the consent request, so a quick repeat call is rejected as
     * well.
     */
    public void startRecord(InvokeCallback callback) {
        if (mRunning) {
            if (callback != null) {
                callback.onError(SCREEN_RECORDER_ERROR_RUNNING, "recording");
            }
            return;
        }
        mCallback = callback;
        mRunning = true;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestPermission();
            }
        });
    }

    /**
     * Only asks the current recorder to quit on the UI thread and does not change mRunning itself.
     */
    public void stopRecord() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopRecorder();
            }
        });
    }

    /**
     * Captures MainActivityHolder.ACTIVITY at first use; the projection manager is taken from that
     * activity's application context.
     */
    private ScreenRecorder() {
        _context = MainActivityHolder.ACTIVITY;
        mMediaProjectionManager = (MediaProjectionManager) _context.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public static ScreenRecorder get() {
        if (_instance == null) {
            _instance = new ScreenRecorder();
        }
        return _instance;
    }

    private void requestPermissions() {

    }

    private boolean hasPermissions() {
        return true;
    }

    private void requestPermission() {
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        _context.startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Logs the message, frees the running slot so a new startRecord is accepted, and delivers
     * onError on the GL thread.
     */
    void onFailed(final int errorCode, final String errorMsg) {
        LogUtils.e(TAG, errorMsg);
        mRunning = false;
        _context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    private void onSuccess(final String msg) {
        mRunning = false;
        _context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSuccess(msg);
                }
            }
        });
    }

    /**
     * Unlike onSuccess, this leaves mRunning set because recording is still in progress; the
     * callback receives the plain "start:" message.
     */
    private void onStartRecordSuccess(final String msg) {
        _context.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSuccess(msg);
                }
            }
        });
    }

    /**
     * Entry point once a projection exists. onActivityResult calls it with a null delegate. Every
     * failure path stops the projection, through the delegate when one is given and directly
     * otherwise, then returns false.
     */
    public boolean startRecorder(MediaProjection mediaProjection,
                                 ScreenRecorderService.MediaProjectionDelegate delegate) {
        VideoEncodeConfig video = mVideoEncodeConfig;
        AudioEncodeConfig audio = mAudioEncodeConfig;
        if (video == null) {
            onFailed(SCREEN_RECORDER_ERROR_INIT, "video config is null");
            if (delegate != null) {
                delegate.stop();
            } else {
                mediaProjection.stop();
            }
            return false;
        }
        // Because hasPermissions returns true here, audio is dropped only when
        // setRecordAudio(false) was called; a null audio config is passed on to the recorder.
        if (!hasPermissions() || !mRecordAudio) {
            // disable audio
            audio = null;
        }

        // make dir
        File dir = getSavingDir();
        // Any recorder still referenced is quit before the failure is reported.
        if (!dir.exists() && !dir.mkdirs()) {
            cancelRecorder();
            onFailed(SCREEN_RECORDER_ERROR_INIT, "save path create error!");
            if (delegate != null) {
                delegate.stop();
            } else {
                mediaProjection.stop();
            }
            return false;
        }

        // Locale.US keeps the timestamp digits ASCII. The name ends with the timestamp and the
        // video size, for example "...-20230101-093005-1280x720.mp4".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        final File file = new File(dir, "开心消消乐闯关录像-" + format.format(new Date()) + "-" + video.width + "x" + video.height + ".mp4");
        try {
            // Any exception while building or starting the recorder becomes error 1, and the
            // projection is stopped the same way as the earlier failure paths.
            mRecorder = newRecorder(mediaProjection, video, audio, file, delegate);
            startRecorder();
            return true;
        } catch (Exception e) {
            onFailed(SCREEN_RECORDER_ERROR_INIT, e.getLocalizedMessage());
            if (delegate != null) {
                delegate.stop();
            } else {
                mediaProjection.stop();
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored, so the activity may forward every result
        // here.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // For this one platform type on Android Q and above, the consent result is handed to
            // ScreenRecorderService as the "code" and "data" extras and started as a foreground
            // service. A declined request is reported as "user cancel" only in this branch.
            if (MainActivityHolder.PLATFORM == PlatformType.COOLPAD_PRE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The user declined.
                if (resultCode == Activity.RESULT_CANCELED) {
                    onFailed(SCREEN_RECORDER_ERROR_INIT, "user cancel");
                } else {
                    Intent intent = new Intent(_context, ScreenRecorderService.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    _context.startForegroundService(intent);
                }
            } else {
                // In this branch a declined request shows up as a null projection and is reported
                // as "media projection is null".
                MediaProjection mediaProjection = mMediaProjectionManager
                        .getMediaProjection(resultCode, data);
                if (mediaProjection == null) {
                    this.onFailed(SCREEN_RECORDER_ERROR_INIT, "media projection is null");
                    return;
                }
                startRecorder(mediaProjection, null);
            }
        }
    }

    private void runOnUiThread(Runnable runnable) {
        _context.runOnUiThread(runnable);
    }

    private ScreenRecorderImpl newRecorder(MediaProjection mediaProjection,
                                           VideoEncodeConfig video, AudioEncodeConfig audio,
                                           final File output,
                                           ScreenRecorderService.MediaProjectionDelegate delegate) {
        // The output path is passed as an absolute string, and the same File is kept to delete or
        // register after the recording stops.
        final ScreenRecorderImpl r = new ScreenRecorderImpl(video, audio, 1,
                mediaProjection, output.getAbsolutePath());
        r.setMediaProjectionDelegate(delegate);
        // On stop, the recorder reference is cleared on the UI thread. An error reports error 2
        // and deletes the partial file. Otherwise the file is inserted into the media store and
        // announced to the media scanner. A failed insert is only logged, and success is still
        // reported as "stop:" followed by the path.
        r.setCallback(new ScreenRecorderImpl.Callback() {
            @Override
            public void onStop(Throwable error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopRecorder();
                    }
                });
                if (error != null) {
                    onFailed(SCREEN_RECORDER_ERROR_REC, error.getLocalizedMessage());
                    output.delete();
                } else {
                    try {
                        Log.d(TAG, "save file:" + output.getAbsolutePath() + "," + output.length());
                        ContentResolver contentResolver = _context.getContentResolver();
                        long currentTime = System.currentTimeMillis();
                        ContentValues values = getVideoContentValues(_context, output, currentTime);
                        contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        Log.d("SR001", "inserted");

                    } catch (Exception e) {
                        Log.d("SR001", "error inserted" + e.getMessage());

                    }
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(output));
                    _context.sendBroadcast(intent);
                    onSuccess("stop:" + output.getAbsolutePath());
                }
            }

            // Raw column names are used. The one millisecond timestamp fills all three date
            // columns, and the size is read from the finished file.
            private ContentValues getVideoContentValues(Context context, File file, long time) {
                ContentValues values = new ContentValues();
                values.put("title", file.getName());
                values.put("_display_name", file.getName());
                values.put("mime_type", "video/mp4");
                values.put("datetaken", time);
                values.put("date_modified", time);
                values.put("date_added", time);
                values.put("_data", file.getAbsolutePath());
                values.put("_size", file.length());
                return values;
            }

            @Override
            public void onStart() {
                onStartRecordSuccess("start:");
            }

            @Override
            public void onRecording(long presentationTimeUs) {
            }
        });
        return r;
    }

    private void startRecorder() {
        ScreenRecorderImpl r = mRecorder;
        if (r == null)
            return;
        r.start();
    }

    /**
     * Clearing the reference makes a repeated stop a no-op, whether it comes from stopRecord or
     * from the recorder's own stop callback.
     */
    private void stopRecorder() {
        ScreenRecorderImpl r = mRecorder;
        if (r != null) {
            r.quit();
        }
        mRecorder = null;
    }

    /**
     * Does nothing when no recorder exists; otherwise it is the same as stopRecorder.
     */
    private void cancelRecorder() {
        if (mRecorder == null)
            return;
        this.stopRecorder();
    }

    /**
     * Recordings go into an "animal_movie" folder inside the app-specific external files
     * directory.
     */
    private static File getSavingDir() {
        return new File(MainActivityHolder.ACTIVITY.getExternalFilesDir("animal_movie").getAbsolutePath());
    }
}
