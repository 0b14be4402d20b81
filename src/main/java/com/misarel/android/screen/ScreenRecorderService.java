/*
 * Runs screen capture as a foreground service. It turns the projection grant carried in its start
 * intent into a MediaProjection and hands that to the ScreenRecorder singleton along with a
 * delegate. The service first shows its notification and goes to the foreground, and only then
 * requests the projection. The delegate wraps the projection with null checks, and its stop also
 * ends this service, whose onDestroy removes the notification.
 */
package com.misarel.android.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Surface;

import com.misarel.android.R;
import com.misarel.android.utils.LogUtils;

public class ScreenRecorderService extends Service {
    private static final String NOTIFICATION_CHANNEL = "animal_recording_channel";
    private static final String NOTIFICATION_NAME = "animal_recording";
    /**
     * Identifies the foreground notification; startForeground needs a non-zero id.
     */
    private static final int NOTIFICATION_ID = 1102323;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process died brings no intent, and the projection grant is
        // gone with the process.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Defaults to -1 when absent; code and data are passed unchanged to getMediaProjection.
        int code = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");

        // If the notification or the activity class lookup fails, the recording fails and the
        // service stops without getting a projection or starting the recorder.
        try {
            // The foreground start comes before the projection request, since recent Android
            // versions only give a projection to a running foreground service.
            createNotificationChannel();
        } catch (Exception e) {
            ScreenRecorder.get().onFailed(ScreenRecorder.SCREEN_RECORDER_ERROR_INIT, String.valueOf(e));
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }


        // This can be null if the grant was refused or is invalid, which is why every delegate
        // method checks for null.
        final MediaProjection mediaProjection = ScreenRecorder.get().getMediaProjectionManager().getMediaProjection(code, data);

        // The anonymous delegate captures the final projection, so each start command gets its own
        // delegate bound to its own projection.
        MediaProjectionDelegate delegate = new MediaProjectionDelegate() {
            @Override
            public void stop() {
                LogUtils.d("ScreenRecorderService", "stop~");
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
                // Stopping the service runs onDestroy, which takes the notification down after the
                // projection has ended.
                Intent intent = new Intent(getApplicationContext(), ScreenRecorderService.class);
                stopService(intent);
            }

            @Override
            public void registerCallback(MediaProjection.Callback callback, Handler handler) {
                if (mediaProjection != null) {
                    mediaProjection.registerCallback(callback, handler);
                }
                LogUtils.d("ScreenRecorderService", "registerCallback~");
            }

            @Override
            public void unregisterCallback(MediaProjection.Callback callback) {
                if (mediaProjection != null) {
                    mediaProjection.unregisterCallback(callback);
                }
                LogUtils.d("ScreenRecorderService", "unregisterCallback~");
            }

            @Override
            public VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface, VirtualDisplay.Callback callback, Handler handler) {
                LogUtils.d("ScreenRecorderService", "createVirtualDisplay~");
                if (mediaProjection != null) {
                    return mediaProjection.createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
                }
                // Without a projection no display is created, and the caller receives null.
                return null;
            }
        };

        ScreenRecorder.get().startRecorder(mediaProjection, delegate);

        // The default return is START_STICKY, so a killed service can be restarted with a null
        // intent, as handled at the top.
        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotificationChannel() throws ClassNotFoundException {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        // The activity is looked up by name at run time, so a missing class throws
        // ClassNotFoundException to the caller's catch.
        Intent nfIntent = new Intent(this.getApplicationContext(), Class.forName("com.misarel.hellolua.MainActivity"));
        builder.setContentIntent(PendingIntent.getActivity(this.getApplicationContext(), 0, nfIntent, 0))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_new))
                .setSmallIcon(R.drawable.icon_new)
                .setContentText("录屏中")
                .setWhen(System.currentTimeMillis());
        // Channels exist only from API 26, where a notification without one would not show.
        // Creating the same channel id again on a later start keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL,NOTIFICATION_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
    }

    /**
     * Gives the recorder access to the projection only through these calls, while the service
     * keeps ownership of the projection and its own lifetime.
     */
    public interface MediaProjectionDelegate {
        void stop();

        void registerCallback(MediaProjection.Callback callback, Handler handler);

        void unregisterCallback(MediaProjection.Callback callback);

        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface, VirtualDisplay.Callback callback, Handler handler);
    }

}
