/*
 * Android service that downloads a file on a daemon thread and shows its percent progress in a
 * notification. It also broadcasts finer per-mille progress. On success it renames the temporary
 * file, sends a statistics event and starts installing the package. The current url, file and name
 * are kept in static fields and mirrored to shared preferences. When the system restarts the
 * service with a null intent, an unfinished download is started again from those saved values.
 * Whether the download succeeds or fails, it clears the saved info, removes notifications and
 * stops the service.
 */
package com.misarel.promotion.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.misarel.promotion.utils.DC;
import com.misarel.promotion.utils.FileUtils;
import com.misarel.promotion.utils.HttpUtils;
import com.misarel.promotion.utils.PackageUtils;
import com.misarel.promotion.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载服务
 *
 */
public class PromotionDownloadService extends Service {
    private static final String TAG = PromotionDownloadService.class.getName();

    /**
     * Obtained in onCreate and used only to cancel notifications. updateNotification looks up its
     * own manager.
     */
    private NotificationManager notificationManager = null;

    // 存储要显示在通知栏的通知ID.
    private Set<Integer> notificationIdSet = Collections
            .synchronizedSet(new HashSet<Integer>());

    /**
     * These describe the download in progress and are set to null when it ends. onStartCommand
     * compares against them to skip a repeated url and file.
     */
    private static String mCurrentDownloadUrl = null;
    private static String mCurrentDownloadFile = null;
    private static String mCurrentDownloadName = null;

    /**
     * Used when updateNotification creates channel "4". Android keeps a channel's first importance
     * once it exists, so set this before the first download shows progress.
     */
    private static int downloadNotifyImportance = NotificationManager.IMPORTANCE_LOW;

    public static void setDownloadNotifyImportance(int importance) {
        downloadNotifyImportance = importance;
    }

    /**
     * A new intent starts a download only when no notification IDs are tracked. While one runs,
     * further start requests are ignored. The default super implementation returns START_STICKY,
     * so a restart after the process is killed delivers a null intent, which the second branch
     * handles.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, TAG + " onStart");
        if (notificationIdSet.size() == 0 && intent != null) {
            String url = intent.getExtras().getString("url");
            String file = intent.getExtras().getString("file");
            String name = intent.getExtras().getString("name");
            // TextUtils.equals treats two nulls as equal, so any url arrives as new after the
            // fields have been cleared.
            if (!TextUtils.equals(mCurrentDownloadUrl, url) || !TextUtils.equals(mCurrentDownloadFile, file)) {
                download(url, file, name);
            }
            Log.d(TAG, TAG + " onStart file:" + file);

        } else if (intent == null) {
            Log.d(TAG, TAG + " onStart intent == null");
            // The static fields are lost with the process, so they are reloaded from preferences.
            // If any value is missing, nothing restarts.
            getDownloadInfo();
            if (mCurrentDownloadUrl != null && mCurrentDownloadFile != null && mCurrentDownloadName != null) {
                download(mCurrentDownloadUrl, mCurrentDownloadFile, mCurrentDownloadName);
            }
        }
        return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, TAG + " onCreate");
        notificationManager = (NotificationManager) super.getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Cancels every tracked notification and leaves the ID set empty.
     */
    private void removeAllNotification() {
        // Iterate over a copy, removeNotification modifies the set
        for (Integer notificationId : new ArrayList<Integer>(notificationIdSet)) {
            removeNotification(notificationId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, TAG + " onDestroy");
        // Also runs when the service is stopped from outside through stopDownloadService(Context).
        removeAllNotification();
    }

    public void download(final String url, final String file, final String name) {
        Log.d(TAG, TAG + " download file:" + file + " name:" + name);
        // The work runs off the main thread so that onStartCommand returns at once.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                downloadApk(url, file, name);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void downloadApk(String url, String file, final String name) {
        try {
            final int notificationId = getNewNotificationId();
            // Index 0 holds the last percent shown in the notification and index 1 the last
            // per-mille broadcast. The -1 values force the first update. An array lets the
            // anonymous listener change them.
            final int[] lastProgress = {-1, -1};

            // Saved before the transfer so that a restart with a null intent can start this
            // download again.
            setLoadUrl(url, file, name);

            // Data goes to file + ".tmp". The final name is used only after downloadFromUrl
            // returns without throwing.
            HttpUtils.downloadFromUrl(url, file + ".tmp", new HttpUtils.ProgressListener() {
                @Override
                public void update(long nowSize, long totalSize) {
                    // For example, 2,500,000 of 10,000,000 bytes gives 250 per-mille and 25
                    // percent. A totalSize of 0 throws ArithmeticException here.
                    int permillageNew = (int) (nowSize * 1000 / totalSize);
                    if (permillageNew != lastProgress[1]) {
                        sendProgressBroadcast(nowSize,totalSize);
                        lastProgress[1] = permillageNew;
                    }

                    // A notification is posted only when the whole percent changes, so at most 101
                    // times per download. Broadcasts follow per-mille changes, so at most 1001
                    // times.
                    int progressNew = permillageNew / 10;
                    if (progressNew == lastProgress[0]) {
                        return;
                    }
                    lastProgress[0] = progressNew;
                    updateNotification(notificationId, progressNew, name);
                }
            });

            // The event goes under t1, before the file is renamed and installed.
            DC.sendToDC("auto_install",true);
            FileUtils.renameFile(file + ".tmp", file);
            PackageUtils.installApk(this, file);
            stopDownloadService();
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is signalled with totalSize -1. Progress is then 100*0/-1, which is 0.
            sendProgressBroadcast(0,-1);
            stopDownloadService();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private int getNewNotificationId() {
        // Picks an ID from 77 to 1076 and retries by recursion on a collision. The ID is recorded
        // before it is returned.
        int newNotificationId = 77 + ((int) (Math.random() * 1000));
        if (notificationIdSet.contains(newNotificationId)) {
            return getNewNotificationId();
        }

        notificationIdSet.add(newNotificationId);
        return newNotificationId;
    }

    private void removeNotification(int notificationId) {
        // Only IDs tracked in the set are cancelled.
        if (notificationIdSet.contains(notificationId)) {
            notificationIdSet.remove(notificationId);
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Keeps the static fields and the preferences in step. Passing nulls clears both.
     */
    private void setLoadUrl(String url, String file, String name) {
        mCurrentDownloadUrl = url;
        mCurrentDownloadFile = file;
        mCurrentDownloadName = name;
        saveDownloadInfo(url,file,name);
    }

    private void stopDownloadService() {
        try {
            // The saved info is cleared first, so a restart after this point does not repeat the
            // download.
            setLoadUrl(null, null, null);
            removeAllNotification();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification is rebuilt on each update, for example with text "downloading" + 45 + "%".
     */
    private void updateNotification(int notificationId, int progress, String name) {

        String downloading = getString(ResourceUtil.getStringId(this,"promotion_app_downloading"));

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(name)
                .setContentText(downloading + progress + "%")
                .setContentIntent(getContentIntent())
                .setAutoCancel(true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android 8 a notification needs a channel. Creating channel "4" again with the same
        // ID does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "4";
            CharSequence channelName = "channel_download_promotion";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, downloadNotifyImportance);
            channel.setSound(null, null);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        nm.notify(notificationId, builder.build());
    }

    private PendingIntent getContentIntent() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
        return PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Puts the three extras that onStartCommand reads. The request is ignored while another
     * download is tracked.
     */
    public static void startDownloadService(final Context context, String url, String file, String name) {

        final Intent intent = new Intent(context, PromotionDownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("file", file);
        intent.putExtra("name", name);
        context.startService(intent);
    }

    public static void stopDownloadService(final Context context) {

        try {
            final Intent intent = new Intent(context, PromotionDownloadService.class);
            context.stopService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendProgressBroadcast(long nowSize,long totalSize) {
        Intent sendIntent = new Intent("android.intent.action.progress_broadcast");

        // Whole percent, for example 100*250/1000 = 25.
        sendIntent.putExtra("progress",(int)(100*nowSize/totalSize));
        sendIntent.putExtra("nowSize",nowSize);
        sendIntent.putExtra("totalSize",totalSize);
        sendBroadcast(sendIntent);
    }

    private void getDownloadInfo() {
        try {
            // Keys that were never saved read as null.
            SharedPreferences sp = getSharedPreferences("androidfish_promotion", Context.MODE_PRIVATE);
            mCurrentDownloadUrl = sp.getString("url", null);
            mCurrentDownloadFile = sp.getString("file", null);
            mCurrentDownloadName = sp.getString("name", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, TAG + " getDownloadInfo error");
        }
    }

    private void saveDownloadInfo(String url,String file,String name) {
        try {
            // commit writes synchronously. It is called from the download thread and from
            // stopDownloadService.
            getSharedPreferences("androidfish_promotion", Context.MODE_PRIVATE).edit().putString("url", url).putString("file", file).putString("name", name).commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, TAG + " saveDownloadInfo error");
        }
    }
}
