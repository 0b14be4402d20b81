package com.misarel.android;

import android.webkit.WebSettings;

import java.util.UUID;

/**
 * Facts about this device and process that the game and its services report.
 */
public class MetaInfo {
    private static final String SESSION_UUID = UUID.randomUUID().toString();
    private static volatile String browserUserAgent = null;

    /** Reads the browser user agent off the start path and keeps it. */
    public static void getBrowserUserAgentAsync() {
        if (browserUserAgent != null) {
            return;
        }
        final android.content.Context context = MainActivityHolder.ACTIVITY.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                browserUserAgent = WebSettings.getDefaultUserAgent(context);
            }
        }, "user-agent").start();
    }

    public static String getBrowserUserAgent() {
        return browserUserAgent;
    }

    public static String getUdid() {
        return AndroidIdUtils.getUdid();
    }

    /** One random id for this process. */
    public static String getSessionUuid() {
        return SESSION_UUID;
    }
}
