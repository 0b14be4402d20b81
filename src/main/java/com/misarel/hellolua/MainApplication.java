/*
 * Forwards the Application's lifecycle to SocialPlatformHelperProxy, passing this application and,
 * in attachBaseContext, the base context as well.
 */
package com.misarel.hellolua;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;

/**
 * The game's Application: hands its lifecycle to the platform helpers.
 */
public class MainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs after super.attachBaseContext, so the base context is already attached when
        // the helpers get it.
        SocialPlatformHelperProxy.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SocialPlatformHelperProxy.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onTerminate() {
        // Unlike the other callbacks, the helpers run here before the superclass call.
        SocialPlatformHelperProxy.getInstance().onApplicationTerminate(this);
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SocialPlatformHelperProxy.getInstance().onApplicationConfigurationChanged(newConfig);
    }
}
