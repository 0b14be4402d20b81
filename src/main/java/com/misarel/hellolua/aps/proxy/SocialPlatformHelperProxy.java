/*
 * Relays Android application and activity lifecycle events to each platform helper listed by
 * APSManager, and holds back activity setup until the user has agreed to the privacy terms and the
 * startup permission step has finished. onActivityCreate saves the Bundle. If privacy is already
 * agreed it goes through handlePermissions; otherwise initAfterPrivacyAndPermission must be called
 * later to replay the saved Bundle. Either path ends in doActivityOnCreate followed by setting
 * permissionInit, and most later lifecycle calls are dropped while that flag is false. Application
 * attach and create, configuration changes and permission results are forwarded regardless of the
 * flag.
 */
package com.misarel.hellolua.aps.proxy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.SocialPlatformHelper;
import com.misarel.android.SocialPlatformHelperEx;
import com.misarel.android.gsp.GspProxy;
import com.misarel.android.permissions.PermissionCallback;
import com.misarel.android.permissions.PermissionProxy;
import com.misarel.android.privacy.PrivacyProxy;
import com.misarel.hellolua.MainActivity;
import com.misarel.hellolua.StartupConfig;
import com.misarel.hellolua.aps.APSManager;

import java.util.List;

public class SocialPlatformHelperProxy implements SocialPlatformHelperEx {
    private static SocialPlatformHelperProxy instance;
    /**
     * Set true only after doActivityOnCreate has run, so gated events reach helpers only after
     * their onActivityCreate.
     */
    private boolean permissionInit = false;
    /**
     * Kept so initAfterPrivacyAndPermission can pass the original Bundle to helpers after a
     * delayed privacy agreement.
     */
    private Bundle _savedInstanceState = null;
    public static SocialPlatformHelperProxy getInstance() {
        // Lazily created on the first call; the permissionInit flag and the saved Bundle live on
        // this one instance.
        if (instance == null) {
            instance = new SocialPlatformHelperProxy();
        }
        return instance;
    }

    @Override
    public void onAppAttachBaseContext(Application app, Context baseContext) {
        // Not gated: application attach and create reach each helper before any activity setup.
        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onAppAttachBaseContext(app, baseContext);
        }
    }

    @Override
    public void onApplicationCreate(Application app) {
        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onApplicationCreate(app);
        }
    }

    private void doActivityOnCreate(final Bundle savedInstanceState) {
        // The X5 environment is set up only above KITKAT_WATCH (API 20), that is from API 21 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            MainActivity.initX5Environment(MainActivityHolder.ACTIVITY);
        }

        // Pre-packaged builds skip GspProxy start-up entirely.
        if(!StartupConfig.isPrePackage()) {
            GspProxy.getInstance().onCreate(StartupConfig.getPlatformName(), StartupConfig.isLocalDevelopMode());
        }

        MetaInfo.getBrowserUserAgentAsync();

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        // Helpers get onActivityCreate last, after the shared setup above.
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityCreate(savedInstanceState);
        }
    }

    private void handlePermissions(final Bundle savedInstanceState){
        // When no permission query is due, setup is posted to the UI thread and runs without
        // touching the permission flow.
        if(!PermissionProxy.getInstance().shouldQueryInitPermissions()){
            MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doActivityOnCreate(savedInstanceState);
                    permissionInit = true;
                }
            });
            return;
        }

        // Stores the query time and adds the two lax permissions before PermissionProxy starts its
        // activity flow.
        PermissionProxy.getInstance().updateInitPermissionsQueryTime();
        PermissionProxy.getInstance().addInitLaxPerms("read_phone_state");
        PermissionProxy.getInstance().addInitLaxPerms("write_external_storage");
        boolean isDelayedSdkInit = MainActivityHolder.PLATFORM.isDelayInitSdk();
        // With delayed SDK init, setup waits for onGrant. On a denial neither callback does
        // anything, so permissionInit stays false and gated lifecycle events keep being dropped.
        if(isDelayedSdkInit){
            PermissionProxy.getInstance().onActivityCreate(MainActivityHolder.ACTIVITY, new PermissionCallback() {
                @Override
                public void onGrant() {
                    MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doActivityOnCreate(savedInstanceState);
                            permissionInit = true;
                        }
                    });
                }

                @Override
                public void onDeny(String permission) {

                }

                @Override
                public void onDenyNeverAsk(String permission) {

                }
            });
        }
        else
        {
            // Otherwise permissions are requested with no callback, and setup runs at once on the
            // calling thread without waiting for the outcome.
            PermissionProxy.getInstance().onActivityCreate(MainActivityHolder.ACTIVITY, null);
            doActivityOnCreate(savedInstanceState);
            permissionInit = true;
        }
    }

    @Override
    public void onActivityCreate(final Bundle savedInstanceState) {
        _savedInstanceState = savedInstanceState;
        // Without privacy agreement nothing else happens here; only the Bundle is kept for later.
        if(PrivacyProxy.getInstance().getHasAgreed()){
            handlePermissions(savedInstanceState);
        }
    }

    /**
     * Entry point for the path where privacy was not yet agreed in onActivityCreate. It skips
     * handlePermissions and posts setup straight to the UI thread with the saved Bundle.
     */
    public void initAfterPrivacyAndPermission(){
        MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doActivityOnCreate(_savedInstanceState);
                permissionInit = true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dropped until setup has finished, like the other gated events below.
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityStart() {
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityStart();
        }
    }

    @Override
    public void onActivityRestart() {
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityRestart();
        }
    }

    @Override
    public void onActivityResume() {
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityResume();
        }
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityNewIntent(intent);
        }
    }

    @Override
    public void onActivityPause() {
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityPause();
        }
    }

    @Override
    public void onActivityStop() {
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityStop();
        }
    }

    @Override
    public void onActivityDestroy() {
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onActivityDestroy();
        }
    }

    @Override
    public void onApplicationTerminate(Application app) {
        // Termination is also gated, so helpers are not told about it if setup never completed.
        if(!permissionInit) return;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for(SocialPlatformHelper helper : helpers) {
            helper.onApplicationTerminate(app);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only SocialPlatformHelperEx helpers are asked. The result is true if any of them handled
        // the press, and false before setup or when none did.
        if(!permissionInit) return false;

        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        boolean result = false;
        for (SocialPlatformHelper helper : helpers) {
            if (helper instanceof SocialPlatformHelperEx) {
                SocialPlatformHelperEx exHelper = (SocialPlatformHelperEx) helper;
                // once a helper has handled it, the rest are not asked
                result = result || exHelper.onBackPressed();
            }
        }
        return result;
    }

    @Override
    public void onApplicationConfigurationChanged(Configuration config) {
        // Not gated by permissionInit: configuration changes reach SocialPlatformHelperEx helpers
        // even before setup, and plain helpers are skipped.
        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for (SocialPlatformHelper helper : helpers) {
            if (helper instanceof SocialPlatformHelperEx) {
                SocialPlatformHelperEx exHelper = (SocialPlatformHelperEx) helper;
                exHelper.onApplicationConfigurationChanged(config);
            }
        }
    }

    @Override
    public void onActivityConfigurationChanged(Configuration config) {
        // The same ungated, Ex-only forwarding as the application variant.
        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for (SocialPlatformHelper helper : helpers) {
            if (helper instanceof SocialPlatformHelperEx) {
                SocialPlatformHelperEx exHelper = (SocialPlatformHelperEx) helper;
                exHelper.onActivityConfigurationChanged(config);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Also ungated, so permission results from the startup request can reach helpers before
        // permissionInit is set.
        List<SocialPlatformHelper> helpers = APSManager.getInstance().getPlatformHelpers();
        for (SocialPlatformHelper helper : helpers) {
            if (helper instanceof SocialPlatformHelperEx) {
                SocialPlatformHelperEx exHelper = (SocialPlatformHelperEx) helper;
                exHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
