/*
 * Stand-in for the Tencent X5 web kernel SDK (a renderer, not served by any registry): without the
 * X5 core, pages use the system WebView, which initX5Environment reports.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            // This is always false, unlike the real SDK, which reports true once the X5 core
            // loads.
            callback.onViewInitFinished(false);
        }
    }
}
