/*
 * Runs the game's activity. onCreate publishes the activity and its platform in
 * MainActivityHolder, registers the network-change receiver and asks for privacy consent when none
 * is recorded. Every lifecycle callback is passed on to SocialPlatformHelperProxy after the
 * superclass call. Activity results also reach ScreenRecorder, and permission results reach
 * PermissionProxy and any DynamicRequestPermission callback, before the helpers see them.
 */
package com.misarel.hellolua;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.misarel.android.BaseActivity;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.R;
import com.misarel.android.ShanYanInterface;
import com.misarel.android.permissions.PermissionProxy;
import com.misarel.android.permissions.TwoChoicesCallback;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.privacy.PrivacyProxy;
import com.misarel.android.receiver.NetworkStatusChangeBroadcastReceiver;
import com.misarel.android.screen.ScreenRecorder;
import com.misarel.android.utils.LogUtils;
import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;
import com.misarel.hellolua.share.DynamicRequestPermission;
import com.misarel.hellolua.share.ITrafficAlertDialogCallback;
import com.tencent.smtt.sdk.QbSdk;

/**
 * The launcher: the game's activity. Its lifecycle goes to the platform helpers through
 * SocialPlatformHelperProxy, once privacy consent is given.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The holder is filled before super.onCreate, so it is already set when that runs. The
        // platform string must name a PlatformType constant exactly, or valueOf throws
        // IllegalArgumentException.
        MainActivityHolder.ACTIVITY = this;
        MainActivityHolder.PLATFORM = PlatformType.valueOf(getString(R.string.platform));
        super.onCreate(savedInstanceState);
        ShanYanInterface.getInstance().setActivity(this);
        // This receiver is registered here and unregistered in onDestroy; the same singleton
        // instance must be passed both times.
        registerReceiver(NetworkStatusChangeBroadcastReceiver.getInstance(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        SocialPlatformHelperProxy.getInstance().onActivityCreate(savedInstanceState);
        // With consent already recorded, no dialog is shown. Otherwise, confirming starts the
        // helpers' post-consent setup and declining finishes the activity.
        if (!PrivacyProxy.getInstance().getHasAgreed()) {
            PrivacyProxy.getInstance().showDialog(this, new TwoChoicesCallback() {
                @Override
                public void onConfirm() {
                    SocialPlatformHelperProxy.getInstance().initAfterPrivacyAndPermission();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
    }

    /**
     * Starts QbSdk's X5 initialisation for the given context; the callbacks only log when the core
     * and the view finish.
     */
    public static void initX5Environment(Context context) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtils.d(TAG, "x5 core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                LogUtils.d(TAG, "x5 view init finished, x5 core: " + isX5Core);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SocialPlatformHelperProxy.getInstance().onActivityStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SocialPlatformHelperProxy.getInstance().onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocialPlatformHelperProxy.getInstance().onActivityResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SocialPlatformHelperProxy.getInstance().onActivityNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocialPlatformHelperProxy.getInstance().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SocialPlatformHelperProxy.getInstance().onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(NetworkStatusChangeBroadcastReceiver.getInstance());
        SocialPlatformHelperProxy.getInstance().onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen recorder sees the result before the platform helpers.
        ScreenRecorder.get().onActivityResult(requestCode, resultCode, data);
        SocialPlatformHelperProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A helper returning true has handled the back press, so the default, which finishes the
        // activity, is skipped.
        if (!SocialPlatformHelperProxy.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SocialPlatformHelperProxy.getInstance().onActivityConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionProxy.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results with DynamicRequestPermission's request code go to its callback; other
        // codes reach just the proxies.
        if (requestCode == DynamicRequestPermission.getInstance().getRequestCode()) {
            ITrafficAlertDialogCallback callback = DynamicRequestPermission.getInstance().getCallBackFunction();
            if (callback != null) {
                // Granted means at least one result and every result granted. An empty array, as a
                // cancelled request gives, counts as refused, and {GRANTED, DENIED} also gives
                // false.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
                callback.onButton1Click(granted);
            }
        }
        SocialPlatformHelperProxy.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
